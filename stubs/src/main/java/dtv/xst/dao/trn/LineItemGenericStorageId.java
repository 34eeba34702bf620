package dtv.xst.dao.trn;
// Stand-in for the POS host's id class dtv.xst.dao.trn.LineItemGenericStorageId: the primary key of the generic storage row of a line item.

import java.util.Objects;

public class LineItemGenericStorageId extends PosTransactionId {
    private Integer lineItemSequence_;

    public LineItemGenericStorageId() {
    }

    public Integer getLineItemSequence() {
        return lineItemSequence_;
    }

    public void setLineItemSequence(int argLineItemSequence) {
        lineItemSequence_ = argLineItemSequence;
    }

    @Override
    public boolean equals(Object argOther) {
        return super.equals(argOther) && Objects.equals(lineItemSequence_, ((LineItemGenericStorageId)argOther).lineItemSequence_);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), lineItemSequence_);
    }

    /** @return the fields joined by "::" (dates as yyyy-MM-dd) */
    @Override
    public String toString() {
        return super.toString() + "::" + lineItemSequence_;
    }
}
