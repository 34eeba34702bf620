package dtv.hardware.custdisplay;
// Stand-in for the POS host's display renderer interface dtv.hardware.custdisplay.IBufferedDisplayCallback (members the module calls).

/** Renders the items a buffered display handler passes on. */
public interface IBufferedDisplayCallback {

    /** The item that asks the renderer to clear the display. */
    Object CLEAR_REQUEST = new Object() {
        @Override
        public String toString() {
            return "CLEAR_REQUEST";
        }
    };

    /**
     * @param argItem the item to show
     * @return true if the item was shown
     */
    boolean display(Object argItem);
}
