package dtv.hardware.types;
// Stand-in for the POS host's input event types dtv.hardware.types.InputType (members the module calls).

import dtv.pos.iframework.event.IXstEventType;

/** Types of input events; {@link #getName()} and {@link #toString()} both return the constant's name. */
public enum InputType implements IXstEventType {

    /** input from the keyboard (typed text) */
    INPUT_KEYBOARD,
    /** a card account recognised in some input */
    INPUT_CREDIT_CARD,
    /** a magnetic stripe swipe */
    INPUT_MSR,
    /** data read by a hardware device (e.g. a scanned PIN pad id) */
    INPUT_HARDWARE_DEVICE,
    /** a card number entered on the PIN pad */
    PAN_ENTRY,
    /** manual card entry on the PIN pad was cancelled */
    PAN_ENTRY_CANCELED,
    SALE_START_EVENT_TYPE,
    SALE_IN_PROGRESS_EVENT_TYPE,
    SALE_END_EVENT_TYPE;

    /** @return the constant's name */
    public String getName() {
        return name();
    }
}
