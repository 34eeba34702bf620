package dtv.xst.dao.ttr;
// Stand-in for the POS host's id class dtv.xst.dao.ttr.TenderAuthLogId: the primary key of a tender authorisation log entry.

import dtv.data2.access.IObjectId;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class TenderAuthLogId implements IObjectId {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private Long organizationId_;
    private Long retailLocationId_;
    private Date businessDate_;
    private Long workstationId_;
    private Long transactionSequence_;
    private Integer retailTransactionLineItemSequence_;
    private Integer attemptSequence_;

    public TenderAuthLogId() {
    }

    public Long getOrganizationId() {
        return organizationId_;
    }

    public void setOrganizationId(long argOrganizationId) {
        organizationId_ = argOrganizationId;
    }

    public Long getRetailLocationId() {
        return retailLocationId_;
    }

    public void setRetailLocationId(long argRetailLocationId) {
        retailLocationId_ = argRetailLocationId;
    }

    public Date getBusinessDate() {
        return businessDate_;
    }

    public void setBusinessDate(Date argBusinessDate) {
        businessDate_ = argBusinessDate;
    }

    public Long getWorkstationId() {
        return workstationId_;
    }

    public void setWorkstationId(long argWorkstationId) {
        workstationId_ = argWorkstationId;
    }

    public Long getTransactionSequence() {
        return transactionSequence_;
    }

    public void setTransactionSequence(long argTransactionSequence) {
        transactionSequence_ = argTransactionSequence;
    }

    public Integer getRetailTransactionLineItemSequence() {
        return retailTransactionLineItemSequence_;
    }

    public void setRetailTransactionLineItemSequence(int argRetailTransactionLineItemSequence) {
        retailTransactionLineItemSequence_ = argRetailTransactionLineItemSequence;
    }

    public Integer getAttemptSequence() {
        return attemptSequence_;
    }

    public void setAttemptSequence(int argAttemptSequence) {
        attemptSequence_ = argAttemptSequence;
    }

    @Override
    public boolean equals(Object argOther) {
        if (this == argOther) {
            return true;
        }
        if (argOther == null || argOther.getClass() != getClass()) {
            return false;
        }
        TenderAuthLogId other = (TenderAuthLogId) argOther;
        return Objects.equals(organizationId_, other.organizationId_)
            && Objects.equals(retailLocationId_, other.retailLocationId_)
            && Objects.equals(businessDate_, other.businessDate_)
            && Objects.equals(workstationId_, other.workstationId_)
            && Objects.equals(transactionSequence_, other.transactionSequence_)
            && Objects.equals(retailTransactionLineItemSequence_, other.retailTransactionLineItemSequence_)
            && Objects.equals(attemptSequence_, other.attemptSequence_);
    }

    @Override
    public int hashCode() {
        return Objects.hash(organizationId_, retailLocationId_, businessDate_, workstationId_, transactionSequence_, retailTransactionLineItemSequence_, attemptSequence_);
    }

    /** @return the fields joined by "::" (dates as yyyy-MM-dd) */
    @Override
    public String toString() {
        return organizationId_ + "::" + retailLocationId_ + "::" + formatDate(businessDate_) + "::" + workstationId_ + "::" + transactionSequence_ + "::" + retailTransactionLineItemSequence_ + "::" + attemptSequence_;
    }

    private static String formatDate(Date argDate) {
        return argDate == null ? "null" : new SimpleDateFormat(DATE_FORMAT).format(argDate);
    }
}
