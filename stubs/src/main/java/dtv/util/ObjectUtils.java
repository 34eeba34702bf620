package dtv.util;
// Stand-in for the POS host's reflection helpers dtv.util.ObjectUtils (members the module calls).

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ObjectUtils {

    private ObjectUtils() {}

    /** Creates an instance through the constructor with the given parameter types. */
    public static Object createInstance(Class<?> argClass, Class<?>[] argParamTypes, Object[] argParams) {
        try {
            Constructor<?> c = argClass.getConstructor(argParamTypes);
            return c.newInstance(argParams);
        }
        catch (ReflectiveOperationException ex) {
            throw new ReflectionException(ex);
        }
    }

    /** @return the class name of the object, or "null" */
    public static String getClassNameFromObject(Object argObject) {
        return argObject == null ? "null" : argObject.getClass().getName();
    }

    /** @return the field (made accessible) declared in the class or a superclass, name matched ignoring case; null if none */
    public static Field getDeclaredFieldIgnoreCase(Class<?> argClass, String argName) {
        for (Class<?> c = argClass; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase(argName)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * @return the public one-argument method "set" + name (name matched ignoring case) whose parameter accepts a value
     *         of the given type (primitive parameters accept their wrapper); null if none
     */
    public static Method getSetterIgnoreCase(Class<?> argClass, String argName, Class<?> argValueType) {
        String setterName = "set" + argName;
        for (Method m : argClass.getMethods()) {
            if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase(setterName)
                    && wrap(m.getParameterTypes()[0]).isAssignableFrom(argValueType)) {
                return m;
            }
        }
        return null;
    }

    private static Class<?> wrap(Class<?> argType) {
        if (!argType.isPrimitive()) {
            return argType;
        }
        if (argType == boolean.class) {
            return Boolean.class;
        }
        if (argType == int.class) {
            return Integer.class;
        }
        if (argType == long.class) {
            return Long.class;
        }
        if (argType == double.class) {
            return Double.class;
        }
        if (argType == float.class) {
            return Float.class;
        }
        if (argType == short.class) {
            return Short.class;
        }
        if (argType == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
