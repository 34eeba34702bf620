package dtv.hardware.ppad;
// Stand-in for the POS host's PIN pad card entry event dtv.hardware.ppad.PanEntryEvent (members the module calls).

import dtv.hardware.events.IAccountInputEvent;
import dtv.hardware.types.InputType;
import dtv.pos.framework.event.XstEvent;
import dtv.pos.iframework.hardware.IHardwareType;

/**
 * The result of manual card entry on the PIN pad: type {@link InputType#PAN_ENTRY} with the entered account number
 * and expiry, or {@link InputType#PAN_ENTRY_CANCELED} when the customer cancelled.
 */
public class PanEntryEvent extends XstEvent implements IAccountInputEvent<String> {

    private final IHardwareType<?> sourceType_;
    private final String accountNumber_;
    private final String expirationDate_;

    /**
     * @param argType {@link InputType#PAN_ENTRY} or {@link InputType#PAN_ENTRY_CANCELED}
     * @param argSourceType the PIN pad's hardware type
     * @param argAccountNumber the entered card number (null when cancelled)
     * @param argExpirationDate the entered expiry date (null if none)
     */
    public PanEntryEvent(InputType argType, IHardwareType<?> argSourceType, String argAccountNumber,
            String argExpirationDate) {
        super(argType, argAccountNumber, argSourceType);
        sourceType_ = argSourceType;
        accountNumber_ = argAccountNumber;
        expirationDate_ = argExpirationDate;
    }

    @Override
    public IHardwareType<?> getSourceType() {
        return sourceType_;
    }

    public String getAccountNumber() {
        return accountNumber_;
    }

    public String getExpirationDate() {
        return expirationDate_;
    }
}
