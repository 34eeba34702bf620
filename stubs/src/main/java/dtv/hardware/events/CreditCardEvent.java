package dtv.hardware.events;
// Stand-in for the POS host's card account event dtv.hardware.events.CreditCardEvent (members the module calls).

import dtv.hardware.types.InputType;
import dtv.pos.framework.event.XstEvent;
import dtv.pos.iframework.hardware.IHardwareType;

/** A payment card account recognised in device input: account number, card type (tender id), holder, expiry. */
public class CreditCardEvent extends XstEvent implements IAccountInputEvent<String> {

    private final IHardwareType<?> sourceType_;
    private final String accountNumber_;
    private final String accountType_;
    private final String fullName_;
    private final String expirationDateMMyy_;

    /**
     * @param argSourceType the device the input came from
     * @param argAccountNumber the card number
     * @param argAccountType the card type, which is the id of the tender that takes the card (e.g. "VISA")
     * @param argFullName the card holder's name, may be null
     * @param argExpirationDateMMyy the expiry date as MMyy, may be null
     */
    public CreditCardEvent(IHardwareType<?> argSourceType, String argAccountNumber, String argAccountType,
            String argFullName, String argExpirationDateMMyy) {
        super(InputType.INPUT_CREDIT_CARD, argAccountNumber, argSourceType);
        sourceType_ = argSourceType;
        accountNumber_ = argAccountNumber;
        accountType_ = argAccountType;
        fullName_ = argFullName;
        expirationDateMMyy_ = argExpirationDateMMyy;
    }

    @Override
    public IHardwareType<?> getSourceType() {
        return sourceType_;
    }

    public String getAccountNumber() {
        return accountNumber_;
    }

    /** @return the card type, i.e. the id of the tender that takes the card */
    public String getAccountType() {
        return accountType_;
    }

    public String getFullName() {
        return fullName_;
    }

    public String getExpirationDateStringMMyy() {
        return expirationDateMMyy_;
    }

    @Override
    public String getStringData() {
        return accountNumber_;
    }
}
