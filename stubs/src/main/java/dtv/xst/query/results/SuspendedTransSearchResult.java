package dtv.xst.query.results;
// Stand-in for the POS host's query result dtv.xst.query.results.SuspendedTransSearchResult: the key of a suspended transaction.

import java.util.Date;

import dtv.data2.access.IObjectId;
import dtv.xst.dao.trn.PosTransactionId;

public class SuspendedTransSearchResult {
    private long organizationId_;
    private long retailLocationId_;
    private long workstationId_;
    private Date businessDate_;
    private long transactionSequence_;

    public void setOrganizationId(long argOrganizationId) {
        organizationId_ = argOrganizationId;
    }

    public void setRetailLocationId(long argRetailLocationId) {
        retailLocationId_ = argRetailLocationId;
    }

    public void setWorkstationId(long argWorkstationId) {
        workstationId_ = argWorkstationId;
    }

    public void setBusinessDate(Date argBusinessDate) {
        businessDate_ = argBusinessDate;
    }

    public void setTransactionSequence(long argTransactionSequence) {
        transactionSequence_ = argTransactionSequence;
    }

    /** @return the {@link PosTransactionId} of the suspended transaction */
    public IObjectId getObjectId() {
        PosTransactionId id = new PosTransactionId();
        id.setOrganizationId(organizationId_);
        id.setRetailLocationId(retailLocationId_);
        id.setWorkstationId(workstationId_);
        id.setBusinessDate(businessDate_);
        id.setTransactionSequence(transactionSequence_);
        return id;
    }
}
