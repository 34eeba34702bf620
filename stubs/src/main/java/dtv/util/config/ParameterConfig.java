package dtv.util.config;

import dtv.util.IHasParameters;

// Stand-in for the POS host's named parameter of a configured object.
public class ParameterConfig {

    private final String name_;
    private final IConfigObject value_;
    private final String source_;

    public ParameterConfig(String argName, IConfigObject argValue, String argSource) {
        name_ = argName;
        value_ = argValue;
        source_ = argSource;
    }

    public String getName() {
        return name_;
    }

    public IConfigObject getValue() {
        return value_;
    }

    public String getSourceDescription() {
        return source_;
    }

    /** Hands this parameter's plain value to the target. */
    public void setParameter(IHasParameters argTarget) {
        argTarget.setParameter(name_, ConfigUtils.toParamValue(value_));
    }

    @Override
    public String toString() {
        return name_ + "=" + value_;
    }
}
