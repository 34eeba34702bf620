package dtv.util.config;

// Stand-in for the POS host's (unchecked) configuration error.
public class ConfigException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigException(String argMessage) {
        super(argMessage);
    }

    public ConfigException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }

    public ConfigException(Throwable argCause) {
        super(argCause);
    }
}
