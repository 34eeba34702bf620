package dtv.xst.dao.itm;
// Stand-in for the POS host's DAO interface dtv.xst.dao.itm.INonPhysicalItem (members the module calls; objects come from DataFactory).

public interface INonPhysicalItem extends IItem {
    String getNonPhysicalItemSubtype();
    void setNonPhysicalItemSubtype(String argSubtype);
}
