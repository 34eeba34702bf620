package dtv.hardware.sigcap;
// Stand-in for the POS host's captured signature interface dtv.hardware.sigcap.ISignature (members the module and TenderHelper call).

import java.awt.Point;

/** A captured signature: the points of its strokes. */
public interface ISignature {

    /** @return the signature's points */
    Point[] getPoints();
}
