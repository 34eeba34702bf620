package dtv.hardware.sigcap;
// Stand-in for the POS host's captured signature dtv.hardware.sigcap.Signature (members the module calls).

import dtv.pos.iframework.hardware.IHardwareType;

import java.awt.Point;

/** A signature captured by a device. */
public class Signature implements ISignature {

    private final boolean valid_;
    private final IHardwareType<?> sourceType_;
    private final Point[] points_;
    private final boolean scaled_;
    private final boolean compressed_;

    /**
     * @param argValid true if the signature is accepted as valid
     * @param argSourceType the device that captured it
     * @param argPoints the points of the strokes
     * @param argScaled true if the points are already scaled to the display
     * @param argCompressed true if the points are stored compressed
     */
    public Signature(boolean argValid, IHardwareType<?> argSourceType, Point[] argPoints, boolean argScaled,
            boolean argCompressed) {
        valid_ = argValid;
        sourceType_ = argSourceType;
        points_ = argPoints;
        scaled_ = argScaled;
        compressed_ = argCompressed;
    }

    @Override
    public Point[] getPoints() {
        return points_;
    }

    @Override
    public String toString() {
        return "Signature[valid=" + valid_ + ", source=" + sourceType_ + ", points="
                + ((points_ == null) ? 0 : points_.length) + ", scaled=" + scaled_ + ", compressed=" + compressed_ + "]";
    }
}
