package dtv.xst.dao.trn;
// Stand-in for the POS host's id class dtv.xst.dao.trn.LineItemGenericStorageId: the primary key of the generic storage row of a line item.

import dtv.data2.access.IObjectId;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class LineItemGenericStorageId implements IObjectId {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private Long organizationId_;
    private Long retailLocationId_;
    private Date businessDate_;
    private Long workstationId_;
    private Long transactionSequence_;
    private Integer lineItemSequence_;

    public LineItemGenericStorageId() {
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

    public Integer getLineItemSequence() {
        return lineItemSequence_;
    }

    public void setLineItemSequence(int argLineItemSequence) {
        lineItemSequence_ = argLineItemSequence;
    }

    @Override
    public boolean equals(Object argOther) {
        if (this == argOther) {
            return true;
        }
        if (argOther == null || argOther.getClass() != getClass()) {
            return false;
        }
        LineItemGenericStorageId other = (LineItemGenericStorageId) argOther;
        return Objects.equals(organizationId_, other.organizationId_)
            && Objects.equals(retailLocationId_, other.retailLocationId_)
            && Objects.equals(businessDate_, other.businessDate_)
            && Objects.equals(workstationId_, other.workstationId_)
            && Objects.equals(transactionSequence_, other.transactionSequence_)
            && Objects.equals(lineItemSequence_, other.lineItemSequence_);
    }

    @Override
    public int hashCode() {
        return Objects.hash(organizationId_, retailLocationId_, businessDate_, workstationId_, transactionSequence_, lineItemSequence_);
    }

    /** @return the fields joined by "::" (dates as yyyy-MM-dd) */
    @Override
    public String toString() {
        return organizationId_ + "::" + retailLocationId_ + "::" + formatDate(businessDate_) + "::" + workstationId_ + "::" + transactionSequence_ + "::" + lineItemSequence_;
    }

    private static String formatDate(Date argDate) {
        return argDate == null ? "null" : new SimpleDateFormat(DATE_FORMAT).format(argDate);
    }
}
