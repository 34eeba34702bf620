package dtv.tenderauth;

import dtv.xst.dao.cat.ICustomerAccount;
import dtv.xst.dao.crm.IParty;

/**
 * The account information of a customer account kept locally (<code>cat_cust_acct</code>): the name of its party.
 */
public class CustAccountInformation
    implements IAccountInformation {

    private final ICustomerAccount account_;

    public CustAccountInformation(ICustomerAccount argAccount) {
        account_ = argAccount;
    }

    @Override
    public String getFirstName() {
        IParty party = account_.getParty();
        return (party == null) ? null : party.getFirstName();
    }

    @Override
    public String getLastName() {
        IParty party = account_.getParty();
        return (party == null) ? null : party.getLastName();
    }

    /** @return <code>null</code>: the local account keeps no middle initial */
    @Override
    public String getMiddleInitial() {
        return null;
    }

    /** @return <code>true</code>: a local account is complete */
    @Override
    public boolean isAvailable() {
        return true;
    }
}
