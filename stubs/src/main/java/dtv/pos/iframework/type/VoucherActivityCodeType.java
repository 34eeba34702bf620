package dtv.pos.iframework.type;
// Stand-in for the POS host's voucher activity codes dtv.pos.iframework.type.VoucherActivityCodeType (members the module calls).

/** What was done with a voucher (gift card) on a line. */
public final class VoucherActivityCodeType extends AbstractCodeEnum<VoucherActivityCodeType> {

    public static final VoucherActivityCodeType ISSUED = new VoucherActivityCodeType("ISSUED");
    public static final VoucherActivityCodeType RELOAD = new VoucherActivityCodeType("RELOAD");
    public static final VoucherActivityCodeType REDEEMED = new VoucherActivityCodeType("REDEEMED");
    public static final VoucherActivityCodeType CASHOUT = new VoucherActivityCodeType("CASHOUT");

    private VoucherActivityCodeType(String argName) {
        super(VoucherActivityCodeType.class, argName);
    }

    /** @return the activity with that name (any case), or null (also for null) */
    public static VoucherActivityCodeType valueOf(String argName) {
        return getInstance(VoucherActivityCodeType.class, argName);
    }
}
