package dtv.xst.dao.trl;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trl.IRetailPriceModifier (members the module calls; objects come from DataFactory).

import java.math.BigDecimal;

public interface IRetailPriceModifier {
    void setPriceChangeAmount(BigDecimal argPriceChangeAmount);
    void setRetailPriceModifierReasonCode(String argRetailPriceModifierReasonCode);
}
