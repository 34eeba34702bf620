package dtv.util.config;

// Stand-in for the POS host's config value that hands a plain Java value to parameter setters.
public interface IReflectionParameterCapable<T> extends IConfigObject {

    T getParamValue();
}
