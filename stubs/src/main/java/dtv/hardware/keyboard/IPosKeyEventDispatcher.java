package dtv.hardware.keyboard;
// Stand-in for the POS host's input routing interface dtv.hardware.keyboard.IPosKeyEventDispatcher (members the module calls).

import dtv.pos.iframework.event.IXstEvent;

/** Routes an input event to the op that is running (the host posts it to the current op chain). */
public interface IPosKeyEventDispatcher {

    void routeEvent(IXstEvent argEvent);
}
