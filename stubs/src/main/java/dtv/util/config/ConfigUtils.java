package dtv.util.config;

import java.io.File;

// Stand-in for the POS host's config conversions.
public final class ConfigUtils {

    private ConfigUtils() {}

    public static boolean asBool(String argValue) {
        return toBoolean(argValue);
    }

    public static boolean toBoolean(Object argValue) {
        if (argValue instanceof BooleanConfig) {
            return ((BooleanConfig)argValue).getBoolean();
        }
        return (argValue != null) && Boolean.parseBoolean(argValue.toString().trim());
    }

    public static Class<?> toClass(IConfigObject argValue) {
        return toClassConfig(argValue).getValue();
    }

    public static ClassConfig<?> toClassConfig(IConfigObject argValue) {
        if (argValue instanceof ClassConfig) {
            return (ClassConfig<?>)argValue;
        }
        return new ClassConfig<>(argValue.toString());
    }

    public static File toFile(IConfigObject argValue) {
        if (argValue instanceof FileConfig) {
            return ((FileConfig)argValue).getParamValue();
        }
        return new File(argValue.toString().trim());
    }

    public static int toInt(IConfigObject argValue) {
        return Integer.parseInt(argValue.toString().trim());
    }

    /** @return the plain value of a config value, or the config value itself if it has none */
    public static Object toParamValue(IConfigObject argValue) {
        if (argValue instanceof IReflectionParameterCapable) {
            return ((IReflectionParameterCapable<?>)argValue).getParamValue();
        }
        return argValue;
    }
}
