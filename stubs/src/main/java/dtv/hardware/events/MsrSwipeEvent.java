package dtv.hardware.events;
// Stand-in for the POS host's magnetic stripe swipe event dtv.hardware.events.MsrSwipeEvent (members the module calls).

import dtv.hardware.types.InputType;
import dtv.pos.framework.event.XstEvent;
import dtv.pos.iframework.hardware.IHardwareType;

/** The track data of a card swipe. */
public class MsrSwipeEvent extends XstEvent implements IHardwareInputEvent<String> {

    private final IHardwareType<?> sourceType_;
    private final String track1_;
    private final String track2_;

    /**
     * @param argSourceType the device that read the card
     * @param argTrack1 the full track 1 data (may be null)
     * @param argTrack2 the full track 2 data (may be null)
     */
    public MsrSwipeEvent(IHardwareType<?> argSourceType, String argTrack1, String argTrack2) {
        super(InputType.INPUT_MSR, argTrack2, argSourceType);
        sourceType_ = argSourceType;
        track1_ = argTrack1;
        track2_ = argTrack2;
    }

    @Override
    public IHardwareType<?> getSourceType() {
        return sourceType_;
    }

    public String getFullTrack1Data() {
        return track1_;
    }

    public String getFullTrack2Data() {
        return track2_;
    }
}
