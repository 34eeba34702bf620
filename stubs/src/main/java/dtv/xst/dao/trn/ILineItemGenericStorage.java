package dtv.xst.dao.trn;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trn.ILineItemGenericStorage (members the module calls; objects come from DataFactory).

public interface ILineItemGenericStorage {
    String getDataStorage();
    void setDataStorage(String argDataStorage);
}
