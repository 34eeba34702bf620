package dtv.util.crypto;
// Stand-in for the POS host's dtv.util.crypto.EncString: a plain holder of a secret value (no encryption here).

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public final class EncString implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value_;

    private EncString(String argValue) {
        value_ = argValue;
    }

    /** @return a holder of the value, or null for null */
    public static EncString valueOf(String argValue) {
        return argValue == null ? null : new EncString(argValue);
    }

    /** @return a holder of the UTF-8 text of the bytes, or null for null */
    public static EncString valueOf(byte[] argValue) {
        return argValue == null ? null : new EncString(new String(argValue, StandardCharsets.UTF_8));
    }

    /** @return true for null or an empty value */
    public static boolean isEmpty(EncString argValue) {
        return argValue == null || argValue.value_.isEmpty();
    }

    /** @return the clear value of an EncString, the string form of anything else, null for null */
    public static String getSensitiveData(Object argValue) {
        if (argValue == null) {
            return null;
        }
        if (argValue instanceof EncString) {
            return ((EncString) argValue).value_;
        }
        return argValue.toString();
    }

    @Override
    public boolean equals(Object argOther) {
        return argOther instanceof EncString && ((EncString) argOther).value_.equals(value_);
    }

    @Override
    public int hashCode() {
        return value_.hashCode();
    }

    /** Masks the value so that logs do not show it. */
    @Override
    public String toString() {
        return "****";
    }
}
