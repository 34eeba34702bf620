package dtv.pos.tender.voucher.config;
// Stand-in for the POS host's voucher activity config dtv.pos.tender.voucher.config.ActivityConfig (members the module calls).

/** One activity (ISSUED, RELOAD, ...) of a voucher type: the item sold for it and the tender that pays it. */
public class ActivityConfig {

    private final VoucherConfig parent_;
    private final String activity_;
    private final String itemId_;
    private final String tenderId_;
    private final String sourceDescription_;

    ActivityConfig(VoucherConfig argParent, String argActivity, String argItemId, String argTenderId,
            String argSourceDescription) {
        parent_ = argParent;
        activity_ = argActivity;
        itemId_ = argItemId;
        tenderId_ = argTenderId;
        sourceDescription_ = argSourceDescription;
    }

    /** @return the voucher type this activity belongs to */
    public VoucherConfig getParent() {
        return parent_;
    }

    String getItemId() {
        return itemId_;
    }

    public String getTenderId() {
        return tenderId_;
    }

    /** @return where the configuration came from, for messages */
    public String getSourceDescription() {
        return sourceDescription_;
    }

    @Override
    public String toString() {
        return parent_.getType() + "." + activity_;
    }
}
