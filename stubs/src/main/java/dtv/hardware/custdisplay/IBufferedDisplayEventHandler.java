package dtv.hardware.custdisplay;
// Stand-in for the POS host's display buffer interface dtv.hardware.custdisplay.IBufferedDisplayEventHandler (members the module calls).

/** Buffers display items on its own thread ({@link #run()}) and passes them to a renderer. */
public interface IBufferedDisplayEventHandler extends Runnable {

    /** @param argObject an item to show */
    void add(Object argObject);

    /** Asks the handler's thread to end. */
    void requestStop();

    /** A handler that drops every item; used until a device has opened. */
    class NoOp implements IBufferedDisplayEventHandler {

        @Override
        public void add(Object argObject) {
        }

        @Override
        public void requestStop() {
        }

        @Override
        public void run() {
        }
    }
}
