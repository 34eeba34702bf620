package dtv.hardware.types;
// Stand-in for the POS host's hardware event types dtv.hardware.types.DtvHardwareEventType (members the module calls).

import dtv.pos.iframework.event.IXstEventType;

/** Types of the events that devices (here: the cash drawer) post. */
public enum DtvHardwareEventType implements IXstEventType {

    UNEXPECTED_DRAWER_OPEN,
    DRAWER_CLOSED
}
