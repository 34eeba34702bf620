package dtv.util.temp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Provider;

// Stand-in for the POS host's dependency injection: one registry of singletons that fills the @Inject fields
// (private ones and those of superclasses too) of objects the host or the module makes. A type with no
// registered instance is made once with its no-argument constructor (and injected) if it is a concrete class;
// a Provider<T> field makes a new injected T on each get().
public final class InjectionHammer {

    private static final Map<Class<?>, Object> SINGLETONS = new ConcurrentHashMap<>();

    private InjectionHammer() {}

    /** Registers the instance that fills fields of the given type. */
    public static <T> void register(Class<T> argType, T argInstance) {
        SINGLETONS.put(argType, argInstance);
    }

    /** @return the registered instance of the type, making it first if it is a concrete class */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getInstance(Class<T> argType) {
        Object instance = SINGLETONS.get(argType);
        if (instance == null) {
            if (argType.isInterface() || Modifier.isAbstract(argType.getModifiers())) {
                throw new IllegalStateException("nothing registered for " + argType.getName());
            }
            instance = newInstance(argType);
            SINGLETONS.put(argType, instance);
        }
        return (T)instance;
    }

    /** Fills the @Inject fields of the target that are still empty. */
    public static void forceAtInjectProcessing(Object argTarget) {
        for (Class<?> c = argTarget.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!f.isAnnotationPresent(Inject.class) || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    if (f.get(argTarget) == null) {
                        f.set(argTarget, valueFor(f));
                    }
                }
                catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    private static Object valueFor(Field argField) {
        if (argField.getType() == Provider.class) {
            Class<?> type = (Class<?>)((ParameterizedType)argField.getGenericType()).getActualTypeArguments()[0];
            return (Provider<Object>)() -> SINGLETONS.containsKey(type) ? SINGLETONS.get(type) : newInstance(type);
        }
        return getInstance(argField.getType());
    }

    private static Object newInstance(Class<?> argType) {
        try {
            Object o = argType.getDeclaredConstructor().newInstance();
            forceAtInjectProcessing(o);
            return o;
        }
        catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("cannot make " + argType.getName(), ex);
        }
    }
}
