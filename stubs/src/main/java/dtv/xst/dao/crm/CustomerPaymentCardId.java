package dtv.xst.dao.crm;
// Stand-in for the POS host's id class dtv.xst.dao.crm.CustomerPaymentCardId: the primary key of a saved customer payment card.

import dtv.data2.access.IObjectId;
import java.util.Objects;

public class CustomerPaymentCardId implements IObjectId {
    private Long organizationId_;
    private Long partyId_;
    private String cardToken_;

    public CustomerPaymentCardId() {
    }

    public Long getOrganizationId() {
        return organizationId_;
    }

    public void setOrganizationId(long argOrganizationId) {
        organizationId_ = argOrganizationId;
    }

    public Long getPartyId() {
        return partyId_;
    }

    public void setPartyId(long argPartyId) {
        partyId_ = argPartyId;
    }

    public String getCardToken() {
        return cardToken_;
    }

    public void setCardToken(String argCardToken) {
        cardToken_ = argCardToken;
    }

    @Override
    public boolean equals(Object argOther) {
        if (this == argOther) {
            return true;
        }
        if (argOther == null || argOther.getClass() != getClass()) {
            return false;
        }
        CustomerPaymentCardId other = (CustomerPaymentCardId) argOther;
        return Objects.equals(organizationId_, other.organizationId_)
            && Objects.equals(partyId_, other.partyId_)
            && Objects.equals(cardToken_, other.cardToken_);
    }

    @Override
    public int hashCode() {
        return Objects.hash(organizationId_, partyId_, cardToken_);
    }

    /** @return the fields joined by "::" (dates as yyyy-MM-dd) */
    @Override
    public String toString() {
        return organizationId_ + "::" + partyId_ + "::" + cardToken_;
    }
}
