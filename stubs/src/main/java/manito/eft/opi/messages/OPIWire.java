package manito.eft.opi.messages;
// Stand-in for the EFTLink client library's message coding: a plain text format shared with the EFTLink server
// stand-in (manito.eft.server.EftLinkServer), in place of the library's own protocol.

import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * One message is a block of "key=value" lines ended by an empty line. Objects are written field by field under
 * dotted keys ("request.card.pan=..."): numbers, text, flags, enums, dates (milliseconds) and points ("x,y") as
 * values; arrays and lists as "key.n" (the size) and "key.0", "key.1", ...; maps as "key.name"; other objects
 * field by field. Unset (null) values are left out.
 */
public final class OPIWire {

    private OPIWire() {
    }

    /** Writes the message and flushes. */
    public static void write(Writer argOut, Map<String, String> argMessage) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : argMessage.entrySet()) {
            sb.append(e.getKey()).append('=')
                .append(e.getValue().replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "")).append('\n');
        }
        synchronized (argOut) {
            argOut.write(sb.append('\n').toString());
            argOut.flush();
        }
    }

    /** @return the next message, or null at the end of the stream */
    public static Map<String, String> read(BufferedReader argIn) throws IOException {
        Map<String, String> message = new LinkedHashMap<>();
        for (String line = argIn.readLine(); line != null; line = argIn.readLine()) {
            if (line.isEmpty()) {
                if (!message.isEmpty()) {
                    return message;
                }
                continue;
            }
            int eq = line.indexOf('=');
            message.put(line.substring(0, eq), line.substring(eq + 1).replace("\\n", "\n").replace("\\\\", "\\"));
        }
        return message.isEmpty() ? null : message;
    }

    /** Puts the value into the message under the key. */
    public static void put(Map<String, String> argMessage, String argKey, Object argValue) {
        if (argValue == null) {
            return;
        }
        if (isPlain(argValue.getClass())) {
            argMessage.put(argKey, (argValue instanceof Date) ? Long.toString(((Date) argValue).getTime())
                : (argValue instanceof BigDecimal) ? ((BigDecimal) argValue).toPlainString() : argValue.toString());
        }
        else if (argValue instanceof Point) {
            argMessage.put(argKey, ((Point) argValue).x + "," + ((Point) argValue).y);
        }
        else if (argValue.getClass().isArray() || (argValue instanceof Collection)) {
            Object[] values = argValue.getClass().isArray() ? toArray(argValue) : ((Collection<?>) argValue).toArray();
            argMessage.put(argKey + ".n", Integer.toString(values.length));
            for (int i = 0; i < values.length; i++) {
                put(argMessage, argKey + "." + i, values[i]);
            }
        }
        else if (argValue instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) argValue).entrySet()) {
                put(argMessage, argKey + "." + e.getKey(), e.getValue());
            }
        }
        else {
            for (Field f : fields(argValue.getClass())) {
                try {
                    put(argMessage, argKey + "." + name(f), f.get(argValue));
                }
                catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    /** @return the value of the type kept in the message under the key, or null if there is none */
    @SuppressWarnings("unchecked")
    public static <T> T get(Map<String, String> argMessage, String argKey, Class<T> argType) {
        return (T) get(argMessage, argKey, argType, argType);
    }

    private static Object get(Map<String, String> argMessage, String argKey, Class<?> argType, Type argGenericType) {
        String value = argMessage.get(argKey);
        try {
            if (isPlain(argType) || argType.isPrimitive()) {
                return (value == null) ? null : parse(value, argType);
            }
            if (argType == Point.class) {
                return (value == null) ? null : new Point(Integer.parseInt(value.split(",")[0]), Integer.parseInt(value.split(",")[1]));
            }
            String size = argMessage.get(argKey + ".n");
            if (argType.isArray()) {
                if (size == null) {
                    return null;
                }
                Object array = java.lang.reflect.Array.newInstance(argType.getComponentType(), Integer.parseInt(size));
                for (int i = 0; i < java.lang.reflect.Array.getLength(array); i++) {
                    java.lang.reflect.Array.set(array, i, get(argMessage, argKey + "." + i, argType.getComponentType(),
                        argType.getComponentType()));
                }
                return array;
            }
            if (List.class.isAssignableFrom(argType)) {
                if (size == null) {
                    return null;
                }
                Class<?> element = (Class<?>) ((ParameterizedType) argGenericType).getActualTypeArguments()[0];
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < Integer.parseInt(size); i++) {
                    list.add(get(argMessage, argKey + "." + i, element, element));
                }
                return list;
            }
            String prefix = argKey + ".";
            if (argMessage.keySet().stream().noneMatch(k -> k.startsWith(prefix))) {
                return null;
            }
            if (Properties.class.isAssignableFrom(argType)) {
                Properties properties = new Properties();
                argMessage.forEach((k, v) -> {
                    if (k.startsWith(prefix)) {
                        properties.setProperty(k.substring(prefix.length()), v);
                    }
                });
                return properties;
            }
            Constructor<?> constructor = argType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Field f : fields(argType)) {
                Object fieldValue = get(argMessage, prefix + name(f), f.getType(), f.getGenericType());
                if (fieldValue != null) {
                    f.set(bean, fieldValue);
                }
            }
            return bean;
        }
        catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("cannot read " + argKey + " as " + argType.getName(), ex);
        }
    }

    private static boolean isPlain(Class<?> argType) {
        return (argType == String.class) || Number.class.isAssignableFrom(argType) || (argType == Boolean.class)
            || argType.isEnum() || Date.class.isAssignableFrom(argType);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parse(String argValue, Class<?> argType) {
        if ((argType == int.class) || (argType == Integer.class)) {
            return Integer.valueOf(argValue);
        }
        if ((argType == long.class) || (argType == Long.class)) {
            return Long.valueOf(argValue);
        }
        if ((argType == boolean.class) || (argType == Boolean.class)) {
            return Boolean.valueOf(argValue);
        }
        if (argType == BigDecimal.class) {
            return new BigDecimal(argValue);
        }
        if (Date.class.isAssignableFrom(argType)) {
            return new Date(Long.parseLong(argValue));
        }
        if (argType.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) argType, argValue);
        }
        return argValue;
    }

    private static Object[] toArray(Object argArray) {
        Object[] values = new Object[java.lang.reflect.Array.getLength(argArray)];
        for (int i = 0; i < values.length; i++) {
            values[i] = java.lang.reflect.Array.get(argArray, i);
        }
        return values;
    }

    private static List<Field> fields(Class<?> argType) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = argType; (c != null) && (c != Object.class); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String name(Field argField) {
        return argField.getName().replaceAll("^_+|_+$", "");
    }
}
