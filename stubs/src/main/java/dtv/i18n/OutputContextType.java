package dtv.i18n;
// Stand-in for the POS host's dtv.i18n.OutputContextType: where a formatted text is shown (members the module calls).

public enum OutputContextType {
    DEFAULT, VIEW, LOG;

    /** @return the type's name */
    public String getName() {
        return name();
    }
}
