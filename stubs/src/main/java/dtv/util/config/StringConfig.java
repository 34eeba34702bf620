package dtv.util.config;

// Stand-in for the POS host's text config value.
public class StringConfig implements IReflectionParameterCapable<String> {

    private final String value_;

    public StringConfig(String argValue) {
        value_ = argValue;
    }

    @Override
    public String getParamValue() {
        return value_;
    }

    @Override
    public String toString() {
        return value_;
    }
}
