package dtv.xst.cleandto.tnd;
// Stand-in for the POS host's tender definition DTO dtv.xst.cleandto.tnd.Tender (members the module calls).

import java.util.ArrayList;
import java.util.List;

import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.tnd.ITenderOptions;

/** A tender definition; also usable as the DAO form {@link ITender}, whose options are the first of {@link #getTenderOptions()}. */
public class Tender implements ITender {
    private String tenderId_;
    private String tenderTypecode_;
    private String description_;
    private final List<TenderOptions> tenderOptions_ = new ArrayList<>();

    @Override
    public String getTenderId() {
        return tenderId_;
    }

    public void setTenderId(String argTenderId) {
        tenderId_ = argTenderId;
    }

    @Override
    public String getTenderTypecode() {
        return tenderTypecode_;
    }

    public void setTenderTypecode(String argTenderTypecode) {
        tenderTypecode_ = argTenderTypecode;
    }

    @Override
    public String getDescription() {
        return description_;
    }

    public void setDescription(String argDescription) {
        description_ = argDescription;
    }

    /** @return the options of this tender (the first one applies); the list can be added to */
    public List<TenderOptions> getTenderOptions() {
        return tenderOptions_;
    }

    @Override
    public ITenderOptions getOptions() {
        return tenderOptions_.isEmpty() ? null : tenderOptions_.get(0);
    }

    @Override
    public String toString() {
        return "Tender[tenderId=" + tenderId_ + ", tenderTypecode=" + tenderTypecode_ + ", description="
            + description_ + ", tenderOptions=" + tenderOptions_ + "]";
    }
}
