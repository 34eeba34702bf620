package dtv.xst.dao.ttr;
// Stand-in for the POS host's id class dtv.xst.dao.ttr.TenderAuthLogId: the primary key of a tender authorisation log entry.

import dtv.xst.dao.trl.RetailTransactionLineItemId;
import java.util.Objects;

public class TenderAuthLogId extends RetailTransactionLineItemId {
    private Integer attemptSequence_;

    public TenderAuthLogId() {
    }

    public Integer getAttemptSequence() {
        return attemptSequence_;
    }

    public void setAttemptSequence(int argAttemptSequence) {
        attemptSequence_ = argAttemptSequence;
    }

    @Override
    public boolean equals(Object argOther) {
        return super.equals(argOther) && Objects.equals(attemptSequence_, ((TenderAuthLogId)argOther).attemptSequence_);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), attemptSequence_);
    }

    /** @return the fields joined by "::" (dates as yyyy-MM-dd) */
    @Override
    public String toString() {
        return super.toString() + "::" + attemptSequence_;
    }
}
