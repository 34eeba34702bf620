package dtv.util.config;

// Stand-in for the POS host's true/false config value.
public class BooleanConfig implements IReflectionParameterCapable<Boolean> {

    private final boolean value_;

    public BooleanConfig(String argValue) {
        value_ = Boolean.parseBoolean(argValue.trim());
    }

    public boolean getBoolean() {
        return value_;
    }

    @Override
    public Boolean getParamValue() {
        return value_;
    }

    @Override
    public String toString() {
        return String.valueOf(value_);
    }
}
