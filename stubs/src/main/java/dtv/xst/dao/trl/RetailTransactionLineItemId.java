package dtv.xst.dao.trl;
// Stand-in for the POS host's id class dtv.xst.dao.trl.RetailTransactionLineItemId: the primary key of a transaction line item.

import dtv.xst.dao.trn.PosTransactionId;
import java.util.Objects;

public class RetailTransactionLineItemId extends PosTransactionId {
    private Integer retailTransactionLineItemSequence_;

    public RetailTransactionLineItemId() {
    }

    /** Parses the form that {@link #toString()} writes (fields joined by "::"); extra trailing fields are ignored. */
    public RetailTransactionLineItemId(String argId) {
        super(argId);
        String part = part(argId.split("::"), 5);
        retailTransactionLineItemSequence_ = (part != null) ? Integer.valueOf(part) : null;
    }

    public Integer getRetailTransactionLineItemSequence() {
        return retailTransactionLineItemSequence_;
    }

    public void setRetailTransactionLineItemSequence(int argRetailTransactionLineItemSequence) {
        retailTransactionLineItemSequence_ = argRetailTransactionLineItemSequence;
    }

    @Override
    public boolean equals(Object argOther) {
        return super.equals(argOther) && Objects.equals(retailTransactionLineItemSequence_, ((RetailTransactionLineItemId)argOther).retailTransactionLineItemSequence_);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), retailTransactionLineItemSequence_);
    }

    /** @return the fields joined by "::" (dates as yyyy-MM-dd) */
    @Override
    public String toString() {
        return super.toString() + "::" + retailTransactionLineItemSequence_;
    }
}
