package dtv.xst.dao.trl;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trl.IVoucherLineItem (members the module calls; objects come from DataFactory).

import dtv.xst.dao.ttr.IVoucher;
import java.math.BigDecimal;
import java.util.Date;

public interface IVoucherLineItem extends IAuthorizableLineItem {
    BigDecimal getUnspentBalanceAmount();
    void setUnspentBalanceAmount(BigDecimal argUnspentBalanceAmount);
    void setFaceValueAmount(BigDecimal argFaceValueAmount);
    void setExpirationDate(Date argExpirationDate);
    void setSerialNumber(String argSerialNumber);
    String getCardType();
    void setCardType(String argCardType);
    IVoucher getVoucher();
    void setVoucher(IVoucher argVoucher);
    String getActivityCode();
    void setActivityCode(String argActivityCode);
}
