package dtv.pos.register.returns;
// Stand-in for the POS host's return manager dtv.pos.register.returns.ReturnManager (members the module calls).

import dtv.hardware.events.CreditCardEvent;

/**
 * Injectable: state of a return looked up by card. The host sets the card the return lookup is by
 * ({@link #setReturnLookupByCard}); the TransArmor lookup stores the card's token.
 */
public class ReturnManager {

    private CreditCardEvent returnLookupByCard_;
    private String returnLookupToken_;

    /** @return the card the return is looked up by, or null */
    public CreditCardEvent getReturnLookupByCard() {
        return returnLookupByCard_;
    }

    /** Sets the card the return is looked up by (done by the host's return lookup). */
    public void setReturnLookupByCard(CreditCardEvent argCard) {
        returnLookupByCard_ = argCard;
    }

    /** @return the token the TransArmor lookup obtained, or null */
    public String getReturnLookupToken() {
        return returnLookupToken_;
    }

    /** @param argToken the card's TransArmor token, or null if none was obtained */
    public void setReturnLookupToken(String argToken) {
        returnLookupToken_ = argToken;
    }

    /** @param argId the id of the return looked up (not kept here) */
    public void setReturnLookUpId(String argId) {
    }
}
