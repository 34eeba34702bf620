package dtv.util;
// Stand-in for the POS host's trim mode type dtv.util.StringTrimType (members the module calls).

public enum StringTrimType {
    /** trim whitespace at both ends */
    FULL
}
