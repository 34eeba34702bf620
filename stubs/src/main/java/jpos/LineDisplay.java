package jpos;
// Stand-in for the JavaPOS control class jpos.LineDisplay (JavaPOS is not served from Maven; no member is called here).

/** The JavaPOS line display control; no device service is attached to the stand-in. */
public class LineDisplay implements BaseControl {

    public LineDisplay() {
    }
}
