package dtv.xst.dao.loc;
// Stand-in for the POS host's DAO interface dtv.xst.dao.loc.IRetailLocation (members the module calls; objects come from DataFactory).

public interface IRetailLocation {
    long getRetailLocationId();
    String getStoreName();
    String getCity();
    String getState();
    String getPostalCode();
}
