package dtv.pos.common;
// Stand-in for the POS host's transaction statuses dtv.pos.common.TransactionStatus (members the module calls).

/** Transaction statuses; the name is the transaction status code. */
public enum TransactionStatus {

    COMPLETE,
    SUSPEND;

    /** @return the transaction status code */
    public String getName() {
        return name();
    }
}
