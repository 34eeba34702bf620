package dtv.hardware.auth;
// Stand-in for the POS host's dtv.hardware.auth.UserCancelledException (checked: the communicators declare and rethrow it).

/** Thrown when the operator cancels an authorization while it is being communicated. */
public class UserCancelledException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserCancelledException() {
        super("cancelled by the user");
    }

    public UserCancelledException(String argMessage) {
        super(argMessage);
    }
}
