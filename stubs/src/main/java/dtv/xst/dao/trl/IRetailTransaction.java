package dtv.xst.dao.trl;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trl.IRetailTransaction (members the module calls; objects come from DataFactory).

import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.trn.IPosTransaction;

public interface IRetailTransaction extends IPosTransaction {
    IParty getCustomerParty();
    void setCustomerParty(IParty argCustomerParty);
    long getCustomerPartyId();
    void setCustomerPartyId(long argCustomerPartyId);
}
