package dtv.i18n;
// Stand-in for the POS host's dtv.i18n.IFormattable: a text rendered for an output context (members the module calls).

public interface IFormattable {

    /** A formattable that renders as "". */
    IFormattable EMPTY = new IFormattable() {
        @Override
        public String toString(OutputContextType argContext) {
            return "";
        }

        @Override
        public String toString() {
            return "";
        }
    };

    /** @return the text for the output context */
    String toString(OutputContextType argContext);
}
