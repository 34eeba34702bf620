package dtv.xst.dao.trl;
// Stand-in for the POS host's price modifier reason codes dtv.xst.dao.trl.RetailPriceModifierReasonCode (members the module calls).

public enum RetailPriceModifierReasonCode {
    PROMPT_PRICE_CHANGE;

    /** @return the reason code as stored on a price modifier */
    public String getName() {
        return name();
    }
}
