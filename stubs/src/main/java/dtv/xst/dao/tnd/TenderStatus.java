package dtv.xst.dao.tnd;
// Stand-in for the POS host's tender status codes dtv.xst.dao.tnd.TenderStatus (members the module calls).

public enum TenderStatus {
    TENDER, REFUND;

    /** @return the status code as stored on a tender line item */
    public String getName() {
        return name();
    }
}
