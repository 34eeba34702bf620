package dtv.tenderauth;

/**
 * Thrown when a request was sent but no reply arrived in time.
 */
public class ReceiveTimeoutException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ReceiveTimeoutException(String argMessage) {
        super(argMessage);
    }
}
