package dtv.xst.dao.trl;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trl.ISaleReturnLineItem (members the module calls; objects come from DataFactory).

import dtv.xst.dao.itm.IItem;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public interface ISaleReturnLineItem extends IRetailTransactionLineItem {
    IItem getItem();
    void setItem(IItem argItem);
    String getItemId();
    void setItemId(String argItemId);
    String getItemDescription();
    void setItemDescription(String argItemDescription);
    String getMerchLevel1Id();
    BigDecimal getQuantity();
    void setQuantity(BigDecimal argQuantity);
    BigDecimal getUnitPrice();
    void setUnitPrice(BigDecimal argUnitPrice);
    BigDecimal getExtendedAmount();
    void setExtendedAmount(BigDecimal argExtendedAmount);
    BigDecimal getPreDealAmount();
    boolean getForceZeroExtendedAmt();
    boolean getReturn();
    String getTaxGroupId();
    List<ISaleTaxModifier> getTaxModifiers();
    void addRetailPriceModifier(IRetailPriceModifier argRetailPriceModifier);

    /** @return the amount rounded to the two decimals of the line's currency */
    default BigDecimal getLocalizedAmount(BigDecimal argAmount) {
        return argAmount == null ? null : argAmount.setScale(2, RoundingMode.HALF_UP);
    }
}
