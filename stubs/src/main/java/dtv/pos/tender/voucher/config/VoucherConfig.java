package dtv.pos.tender.voucher.config;
// Stand-in for the POS host's voucher type config dtv.pos.tender.voucher.config.VoucherConfig (members the module calls).

import java.util.ArrayList;
import java.util.List;

/** A voucher type (e.g. GIFT_CARD) and its activities. */
public class VoucherConfig {

    private final String type_;
    private final List<ActivityConfig> activities_ = new ArrayList<>();

    VoucherConfig(String argType) {
        type_ = argType;
    }

    String getType() {
        return type_;
    }

    void addActivityConfig(ActivityConfig argConfig) {
        activities_.add(argConfig);
    }

    public ActivityConfig[] getActivityConfigs() {
        return activities_.toArray(new ActivityConfig[activities_.size()]);
    }
}
