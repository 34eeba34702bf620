package dtv.xst.dao.trn;
// Stand-in for the POS host's id class dtv.xst.dao.trn.PosTransactionId: the primary key of a POS transaction (and the
// first fields of the keys of what belongs to it).

import dtv.data2.access.IObjectId;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class PosTransactionId implements IObjectId {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private Long organizationId_;
    private Long retailLocationId_;
    private Date businessDate_;
    private Long workstationId_;
    private Long transactionSequence_;

    public PosTransactionId() {
    }

    /** Parses the form that {@link #toString()} writes (fields joined by "::"); extra trailing fields are ignored. */
    public PosTransactionId(String argId) {
        String[] parts = argId.split("::");
        organizationId_ = part(parts, 0) != null ? Long.valueOf(parts[0]) : null;
        retailLocationId_ = part(parts, 1) != null ? Long.valueOf(parts[1]) : null;
        businessDate_ = part(parts, 2) != null ? parseDate(parts[2]) : null;
        workstationId_ = part(parts, 3) != null ? Long.valueOf(parts[3]) : null;
        transactionSequence_ = part(parts, 4) != null ? Long.valueOf(parts[4]) : null;
    }

    /** @return field n of an id in its string form, or null if it is missing or "null" */
    protected static String part(String[] argParts, int argIndex) {
        return (argParts.length > argIndex && !"null".equals(argParts[argIndex])) ? argParts[argIndex] : null;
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

    @Override
    public boolean equals(Object argOther) {
        if (this == argOther) {
            return true;
        }
        if (argOther == null || argOther.getClass() != getClass()) {
            return false;
        }
        PosTransactionId other = (PosTransactionId) argOther;
        return Objects.equals(organizationId_, other.organizationId_)
            && Objects.equals(retailLocationId_, other.retailLocationId_)
            && Objects.equals(businessDate_, other.businessDate_)
            && Objects.equals(workstationId_, other.workstationId_)
            && Objects.equals(transactionSequence_, other.transactionSequence_);
    }

    @Override
    public int hashCode() {
        return Objects.hash(organizationId_, retailLocationId_, businessDate_, workstationId_, transactionSequence_);
    }

    /** @return the fields joined by "::" (dates as yyyy-MM-dd) */
    @Override
    public String toString() {
        return organizationId_ + "::" + retailLocationId_ + "::" + formatDate(businessDate_) + "::" + workstationId_ + "::" + transactionSequence_;
    }

    private static String formatDate(Date argDate) {
        return argDate == null ? "null" : new SimpleDateFormat(DATE_FORMAT).format(argDate);
    }

    private static Date parseDate(String argDate) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(argDate);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("bad date in id: " + argDate, ex);
        }
    }
}
