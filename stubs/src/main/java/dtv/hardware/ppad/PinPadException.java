package dtv.hardware.ppad;
// Stand-in for the POS host's PIN pad failure dtv.hardware.ppad.PinPadException (checked, as the callers catch it).

/** Thrown when the PIN pad cannot carry out a request. */
public class PinPadException extends Exception {

    private static final long serialVersionUID = 1L;

    public PinPadException(String argMessage) {
        super(argMessage);
    }
}
