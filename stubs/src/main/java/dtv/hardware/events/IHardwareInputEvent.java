package dtv.hardware.events;
// Stand-in for the POS host's input event interface dtv.hardware.events.IHardwareInputEvent (members the module calls).

import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.hardware.IHardwareType;

/**
 * Input that a device delivered (a swipe, typed text, a scan).
 *
 * @param <T> the kind of input the device delivers
 */
public interface IHardwareInputEvent<T> extends IXstEvent {

    /** @return the type of the device the input came from */
    IHardwareType<?> getSourceType();
}
