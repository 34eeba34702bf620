package dtv.pos.common;
// Stand-in for the POS host's transaction types dtv.pos.common.TransactionType (members the module calls).

/** Kinds of POS transaction; the name is the transaction type code. */
public enum TransactionType {

    RETAIL_SALE,
    BATCH_CLOSE;

    /** @return the transaction type code */
    public String getName() {
        return name();
    }
}
