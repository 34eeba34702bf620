package dtv.util.config;

// Stand-in for the POS host's class-name config value.
public class ClassConfig<T> implements IReflectionParameterCapable<Class<T>> {

    private final Class<T> value_;

    @SuppressWarnings("unchecked")
    public ClassConfig(String argClassName) {
        try {
            value_ = (Class<T>)Class.forName(argClassName.trim());
        }
        catch (ClassNotFoundException ex) {
            throw new ConfigException(ex);
        }
    }

    public Class<T> getValue() {
        return value_;
    }

    @Override
    public Class<T> getParamValue() {
        return value_;
    }

    @Override
    public String toString() {
        return value_.getName();
    }
}
