package dtv.i18n;
// Stand-in for the POS host's value formatter returned by FormatterFactory.getFormatter (members the module calls).

public interface IFormatter {

    /** @return the value formatted for the output context ("" for null) */
    String format(Object argValue, OutputContextType argContext);
}
