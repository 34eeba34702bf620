package dtv.util;
// Stand-in for the POS host's string helpers dtv.util.StringUtils (members the module calls).

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StringUtils {

    private StringUtils() {}

    /** @return the character repeated the given number of times ("" for a count below 1) */
    public static String fill(char argChar, int argCount) {
        return argCount < 1 ? "" : String.valueOf(argChar).repeat(argCount);
    }

    /** @return true for null or "" */
    public static boolean isEmpty(CharSequence argValue) {
        return argValue == null || argValue.length() == 0;
    }

    /** Joins the values' string forms with the separator (null values as ""). */
    public static String join(Object[] argValues, String argSeparator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < argValues.length; i++) {
            if (i > 0) {
                sb.append(argSeparator);
            }
            sb.append(nonNull(argValues[i]));
        }
        return sb.toString();
    }

    /** @return the leftmost characters, at most the given count (null for null) */
    public static String left(String argValue, int argCount) {
        if (argValue == null || argValue.length() <= argCount) {
            return argValue;
        }
        return argValue.substring(0, argCount);
    }

    /** @return the value's string form, or "" for null */
    public static String nonNull(Object argValue) {
        return argValue == null ? "" : argValue.toString();
    }

    /** @return the value with every character that is not a letter or digit removed (null for null) */
    public static String removeNonAlphaNumeric(String argValue) {
        if (argValue == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(argValue.length());
        for (char c : argValue.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Replaces, in place, every occurrence of the text by the replacement. */
    public static void replaceAll(StringBuilder argBuffer, String argFind, String argReplacement) {
        int from = 0;
        int i;
        while ((i = argBuffer.indexOf(argFind, from)) >= 0) {
            argBuffer.replace(i, i + argFind.length(), argReplacement);
            from = i + argReplacement.length();
        }
    }

    /** Replaces each "${name}" whose name is a key of the map by the value's string form; others stay. */
    public static String replaceVariables(String argText, Map<String, ?> argVariables) {
        if (argText == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(argText);
        for (Map.Entry<String, ?> e : argVariables.entrySet()) {
            replaceAll(sb, "${" + e.getKey() + "}", nonNull(e.getValue()));
        }
        return sb.toString();
    }

    /** Splits at each occurrence of the separator, keeping empty parts (null for null). */
    public static String[] split(String argValue, char argSeparator) {
        if (argValue == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        int i;
        while ((i = argValue.indexOf(argSeparator, start)) >= 0) {
            parts.add(argValue.substring(start, i));
            start = i + 1;
        }
        parts.add(argValue.substring(start));
        return parts.toArray(new String[0]);
    }

    /** Trims whitespace as the trim type says (null for null). */
    public static String trim(String argValue, StringTrimType argType) {
        if (argValue == null) {
            return null;
        }
        return argValue.strip();
    }
}
