package dtv.util;
// Stand-in for the POS host's number helpers dtv.util.NumberUtils (members the module calls).

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Locale;

public final class NumberUtils {

    public static final BigDecimal ZERO = BigDecimal.ZERO;

    private NumberUtils() {}

    /** @return true if both are null or numerically equal (scale ignored) */
    public static boolean equivalent(BigDecimal argA, BigDecimal argB) {
        if (argA == null || argB == null) {
            return argA == argB;
        }
        return argA.compareTo(argB) == 0;
    }

    /** @return true if a is greater than b (null counts as zero) */
    public static boolean isGreaterThan(BigDecimal argA, BigDecimal argB) {
        return nonNull(argA).compareTo(nonNull(argB)) > 0;
    }

    public static boolean isNegative(BigDecimal argValue) {
        return argValue != null && argValue.signum() < 0;
    }

    public static boolean isPositive(BigDecimal argValue) {
        return argValue != null && argValue.signum() > 0;
    }

    public static boolean isZeroOrNull(BigDecimal argValue) {
        return argValue == null || argValue.signum() == 0;
    }

    /** @return the value, or zero for null */
    public static BigDecimal nonNull(BigDecimal argValue) {
        return argValue == null ? ZERO : argValue;
    }

    /** Parses the text with the format; throws IllegalArgumentException if it is no number. */
    public static BigDecimal toBigDecimal(String argText, Format argFormat) {
        if (argText == null) {
            return null;
        }
        if (argFormat instanceof DecimalFormat) {
            DecimalFormat f = (DecimalFormat) ((DecimalFormat) argFormat).clone();
            f.setParseBigDecimal(true);
            argFormat = f;
        }
        ParsePosition pos = new ParsePosition(0);
        String text = argText.trim();
        Object o = argFormat.parseObject(text, pos);
        if (o == null || pos.getIndex() != text.length()) {
            throw new IllegalArgumentException("not a number: '" + argText + "'");
        }
        return (o instanceof BigDecimal) ? (BigDecimal) o : new BigDecimal(o.toString());
    }

    /** Parses the text with the format; returns the default if the text is null or no number. */
    public static BigDecimal toBigDecimal(String argText, Format argFormat, BigDecimal argDefault) {
        try {
            BigDecimal result = toBigDecimal(argText, argFormat);
            return result == null ? argDefault : result;
        }
        catch (IllegalArgumentException ex) {
            return argDefault;
        }
    }

    /** Parses the text as a plain decimal number written in the locale. */
    public static BigDecimal toBigDecimal(String argText, Locale argLocale) {
        return toBigDecimal(argText, new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(argLocale)));
    }
}
