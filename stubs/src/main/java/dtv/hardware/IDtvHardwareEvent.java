package dtv.hardware;
// Stand-in for the POS host's device event interface dtv.hardware.IDtvHardwareEvent (members the module calls).

import dtv.pos.iframework.event.IXstEvent;

/** An event a device posts about its own state (for example an unexpected cash drawer open). */
public interface IDtvHardwareEvent extends IXstEvent {
}
