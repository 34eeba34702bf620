package dtv.xst.dao.crm;
// Stand-in for the POS host's DAO interface dtv.xst.dao.crm.IParty (members the module calls; objects come from DataFactory).

import java.util.List;

public interface IParty {
    long getPartyId();
    void setPartyId(long argPartyId);
    String getCustomerId();
    void setCustomerId(String argCustomerId);
    String getEmployeeId();
    void setEmployeeId(String argEmployeeId);
    String getFirstName();
    void setFirstName(String argFirstName);
    String getLastName();
    void setLastName(String argLastName);
    String getSalutation();
    String getGender();
    String getEmailAddress();
    String getSocialSecurityNbr();
    void setSocialSecurityNbr(String argSocialSecurityNbr);
    boolean getSaveCardPayments();
    void setSaveCardPayments(boolean argSaveCardPayments);
    IPartyLocaleInformation getPrimaryLocaleInformation();
    List<ICustomerPaymentCard> getCustomerPaymentCards();
    void addCustomerPaymentCard(ICustomerPaymentCard argCard);

    /** @return true until the party has been made persistent */
    boolean isNew();
}
