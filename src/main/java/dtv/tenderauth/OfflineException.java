package dtv.tenderauth;

/**
 * Thrown when no authorization host can be reached.
 */
public class OfflineException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OfflineException(String argMessage) {
        super(argMessage);
    }

    public OfflineException(Throwable argCause) {
        super(argCause);
    }
}
