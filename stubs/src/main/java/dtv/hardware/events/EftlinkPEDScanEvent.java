package dtv.hardware.events;
// Stand-in for the POS host's PED scan event dtv.hardware.events.EftlinkPEDScanEvent (members the module calls).

import dtv.hardware.types.InputType;
import dtv.pos.framework.event.XstEvent;
import dtv.pos.iframework.hardware.IHardwareType;

/** A scanned payment device (PED) id; {@link #getStringData()} returns the id. */
public class EftlinkPEDScanEvent extends XstEvent implements IHardwareInputEvent<String> {

    private final IHardwareType<?> sourceType_;

    /**
     * @param argSourceType the scanner's hardware type
     * @param argPedId the scanned PED id
     */
    public EftlinkPEDScanEvent(IHardwareType<?> argSourceType, String argPedId) {
        super(InputType.INPUT_HARDWARE_DEVICE, argPedId, argSourceType);
        sourceType_ = argSourceType;
    }

    @Override
    public IHardwareType<?> getSourceType() {
        return sourceType_;
    }
}
