package dtv.xst.dao.trn;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trn.IPosTransactionProperty (members the module calls; objects come from DataFactory).

public interface IPosTransactionProperty {
    void setPropertyCode(String argPropertyCode);
    void setStringValue(String argStringValue);
}
