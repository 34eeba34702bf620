package dtv.xst.dao.crm;
// Stand-in for the POS host's DAO interface dtv.xst.dao.crm.ICustomerPaymentCard (members the module calls; objects come from DataFactory).

public interface ICustomerPaymentCard {
    String getCardToken();
    String getCardAlias();
    String getShopperReference();
    void setShopperReference(String argShopperReference);
    void setCardAlias(String argCardAlias);
    void setCardLastFour(String argCardLastFour);
    void setCardType(String argCardType);
    void setExpirationDateString(String argExpirationDateString);
}
