package dtv.xst.dao.itm;
// Stand-in for the POS host's DAO interface dtv.xst.dao.itm.IItem (members the module calls; objects come from DataFactory).

public interface IItem {
    String getItemId();
    void setItemId(String argItemId);
}
