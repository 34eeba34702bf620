package dtv.hardware.events;
// Stand-in for the POS host's TransArmor PIN pad event dtv.hardware.events.TransArmorUtilityEvent (members the module calls).

import dtv.pos.iframework.hardware.IHardwareType;

/** What the PIN pad returns from a TransArmor utility call (registration, key update, BIN list update). */
public class TransArmorUtilityEvent extends MsrSwipeEvent {

    /**
     * @param argSourceType the PIN pad's hardware type
     * @param argTrack1 the track 1 data the PIN pad produced (may be null)
     * @param argTrack2 the track 2 data the PIN pad produced (may be null)
     */
    public TransArmorUtilityEvent(IHardwareType<?> argSourceType, String argTrack1, String argTrack2) {
        super(argSourceType, argTrack1, argTrack2);
    }
}
