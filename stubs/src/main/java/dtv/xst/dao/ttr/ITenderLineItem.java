package dtv.xst.dao.ttr;
// Stand-in for the POS host's DAO interface dtv.xst.dao.ttr.ITenderLineItem (members the module calls; objects come from DataFactory).

import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import java.math.BigDecimal;
import java.util.List;

public interface ITenderLineItem extends IRetailTransactionLineItem {
    BigDecimal getAmount();
    void setAmount(BigDecimal argAmount);
    String getTenderId();
    void setTenderId(String argTenderId);
    ITender getTender();
    void setTender(ITender argTender);
    String getTenderStatusCode();
    void setTenderStatusCode(String argTenderStatusCode);
    List<IIdentityVerification> getIdentityVerifications();
}
