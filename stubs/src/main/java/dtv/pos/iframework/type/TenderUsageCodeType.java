package dtv.pos.iframework.type;
// Stand-in for the POS host's tender usage codes dtv.pos.iframework.type.TenderUsageCodeType (members the module calls).

/** How a tender is used on a transaction. */
public final class TenderUsageCodeType extends AbstractCodeEnum<TenderUsageCodeType> {

    public static final TenderUsageCodeType SALE = new TenderUsageCodeType("SALE");
    public static final TenderUsageCodeType CHANGE = new TenderUsageCodeType("CHANGE");
    public static final TenderUsageCodeType VOID = new TenderUsageCodeType("VOID");

    private TenderUsageCodeType(String argName) {
        super(TenderUsageCodeType.class, argName);
    }

    /** @return the usage with that name (any case), or null */
    public static TenderUsageCodeType forName(String argName) {
        return getInstance(TenderUsageCodeType.class, argName);
    }
}
