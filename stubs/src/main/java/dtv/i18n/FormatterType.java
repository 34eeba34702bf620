package dtv.i18n;
// Stand-in for the POS host's dtv.i18n.FormatterType: kinds of value formatting (members the module calls).

public enum FormatterType {
    /** an amount, e.g. 1234.5 as "1,234.50" in the default locale */
    MONEY,
    /** a phone number, 10 digits as "(555) 123-4567", else as given */
    PHONE,
    /** a card expiry date as "MMyy" */
    DATE_EXP_SHORT_ALT
}
