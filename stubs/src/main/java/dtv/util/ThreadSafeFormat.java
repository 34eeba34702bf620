package dtv.util;
// Stand-in for the POS host's dtv.util.ThreadSafeFormat: a Format usable from many threads (members the module calls).

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.function.Supplier;

public final class ThreadSafeFormat extends Format {

    private static final long serialVersionUID = 1L;

    private final transient ThreadLocal<Format> format_;

    private ThreadSafeFormat(Supplier<Format> argMaker) {
        format_ = ThreadLocal.withInitial(argMaker);
    }

    /** @return a date format with the SimpleDateFormat pattern */
    public static Format getDateInstance(String argPattern) {
        return new ThreadSafeFormat(() -> new SimpleDateFormat(argPattern));
    }

    /** @return a decimal format with the DecimalFormat pattern and symbols; it parses to BigDecimal */
    public static Format getDecimalInstance(String argPattern, DecimalFormatSymbols argSymbols) {
        return new ThreadSafeFormat(() -> {
            DecimalFormat f = new DecimalFormat(argPattern, argSymbols);
            f.setParseBigDecimal(true);
            return f;
        });
    }

    @Override
    public StringBuffer format(Object argObject, StringBuffer argToAppendTo, FieldPosition argPos) {
        return format_.get().format(argObject, argToAppendTo, argPos);
    }

    @Override
    public Object parseObject(String argSource, ParsePosition argPos) {
        return format_.get().parseObject(argSource, argPos);
    }
}
