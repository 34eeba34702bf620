package dtv.xst.dao.crm;
// Stand-in for the POS host's DAO interface dtv.xst.dao.crm.IPartyLocaleInformation (members the module calls; objects come from DataFactory).

public interface IPartyLocaleInformation {
    String getAddress1();
    String getCity();
    String getState();
    String getPostalCode();
    String getCountry();
}
