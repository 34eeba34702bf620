package dtv.xst.dao.trl;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trl.IAccountReceivableSaleLineItem (members the module calls; objects come from DataFactory).

import java.math.BigDecimal;

public interface IAccountReceivableSaleLineItem extends ISaleReturnLineItem, IAuthorizableLineItem {
    String getActivityCode();
    void setActivityCode(String argActivityCode);
    String getSerialNumber();
    void setSerialNumber(String argSerialNumber);
    BigDecimal getBaseUnitPrice();
    void setBaseUnitPrice(BigDecimal argBaseUnitPrice);
}
