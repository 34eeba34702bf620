/*
 * Hands out one shared formatter per FormatterType: MONEY as a two-decimal number, PHONE as "(ddd)
 * ddd-dddd" when ten digits remain, DATE_EXP_SHORT_ALT as MMyy; other types throw.
 */
package dtv.i18n;
// Stand-in for the POS host's dtv.i18n.FormatterFactory: formatters per FormatterType (members the module calls).

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatterFactory {

    private static final FormatterFactory INSTANCE = new FormatterFactory();

    public static FormatterFactory getInstance() {
        return INSTANCE;
    }

    /** @return the formatter for the type */
    public IFormatter getFormatter(FormatterType argType) {
        switch (argType) {
            case MONEY:
                return (value, context) -> value == null ? "" : moneyFormat().format(toNumber(value));
            case PHONE:
                return (value, context) -> formatPhone(value);
            case DATE_EXP_SHORT_ALT:
                return (value, context) -> value == null ? "" : new SimpleDateFormat("MMyy").format((Date) value);
            default:
                throw new IllegalArgumentException(String.valueOf(argType));
        }
    }

    private static NumberFormat moneyFormat() {
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMinimumFractionDigits(2);
        f.setMaximumFractionDigits(2);
        return f;
    }

    private static Object toNumber(Object argValue) {
        return (argValue instanceof Number) ? argValue : new BigDecimal(argValue.toString().trim());
    }

    private static String formatPhone(Object argValue) {
        if (argValue == null) {
            return "";
        }
        String s = argValue.toString();
        String digits = s.replaceAll("\\D", "");
        if (digits.length() != 10) {
            return s;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }
}
