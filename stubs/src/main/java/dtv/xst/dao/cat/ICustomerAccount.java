package dtv.xst.dao.cat;
// Stand-in for the POS host's DAO interface dtv.xst.dao.cat.ICustomerAccount (members the module calls; objects come from DataFactory).

import dtv.xst.dao.crm.IParty;
import java.math.BigDecimal;
import java.util.Date;

public interface ICustomerAccount {
    String getCustAccountId();
    long getRetailLocationId();
    void setRetailLocationId(long argRetailLocationId);
    Date getAccountSetupDate();
    void setAccountSetupDate(Date argAccountSetupDate);
    void setAccountBalance(BigDecimal argAccountBalance);
    IParty getParty();
    void setParty(IParty argParty);
}
