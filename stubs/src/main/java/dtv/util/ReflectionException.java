package dtv.util;
// Stand-in for the POS host's unchecked dtv.util.ReflectionException (members the module calls).

public class ReflectionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ReflectionException(Throwable argCause) {
        super(argCause);
    }
}
