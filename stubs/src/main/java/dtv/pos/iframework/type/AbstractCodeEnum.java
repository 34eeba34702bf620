package dtv.pos.iframework.type;
// Stand-in for the POS host's named-constant base class dtv.pos.iframework.type.AbstractCodeEnum (members the module calls).

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of named constants that are compared with {@code ==}. Each constant is registered under its class and its
 * code (the name, trimmed and upper-cased), so that subclasses can look constants up by name.
 *
 * @param <T> the constant class
 */
public abstract class AbstractCodeEnum<T extends AbstractCodeEnum<T>> {

    private static final Map<Class<?>, Map<String, AbstractCodeEnum<?>>> REGISTRY_ = new ConcurrentHashMap<>();

    private final String name_;
    private final String code_;

    protected AbstractCodeEnum(Class<T> argClass, String argName) {
        name_ = argName;
        code_ = toCode(argName);
        REGISTRY_.computeIfAbsent(argClass, c -> new ConcurrentHashMap<>()).putIfAbsent(code_, this);
    }

    /**
     * @param argClass the constant class
     * @param argName a name, in any case, may be null
     * @return the constant of that class with that name, or null
     */
    protected static <T extends AbstractCodeEnum<T>> T getInstance(Class<T> argClass, String argName) {
        Map<String, AbstractCodeEnum<?>> values = REGISTRY_.get(argClass);
        if ((values == null) || (argName == null)) {
            return null;
        }
        return argClass.cast(values.get(toCode(argName)));
    }

    /** @return the name the constant was made with */
    public String getName() {
        return name_;
    }

    /** @return the name, trimmed and upper-cased */
    public String getCode() {
        return code_;
    }

    /**
     * @param argName a name, may be null
     * @return true if the name is this constant's name (ignoring case and surrounding blanks)
     */
    public boolean matches(String argName) {
        return (argName != null) && code_.equals(toCode(argName));
    }

    @Override
    public String toString() {
        return name_;
    }

    private static String toCode(String argName) {
        return argName.trim().toUpperCase();
    }
}
