package dtv.xst.dao.trn;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trn.IPosTransaction (members the module calls; objects come from DataFactory).

import dtv.event.IEventSource;
import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface IPosTransaction extends IEventSource {
    long getOrganizationId();
    long getRetailLocationId();
    long getWorkstationId();
    Date getBusinessDate();
    long getTransactionSequence();
    String getTransactionTypeCode();
    void setTransactionTypeCode(String argTransactionTypeCode);
    void setTransactionStatusCode(String argTransactionStatusCode);
    void setBeginDateTimestamp(Date argBeginDateTimestamp);
    void setEndDateTimestamp(Date argEndDateTimestamp);
    IParty getOperatorParty();
    BigDecimal getTotal();
    void setTotal(BigDecimal argTotal);
    BigDecimal getSubtotal();
    void setSubtotal(BigDecimal argSubtotal);
    BigDecimal getTaxAmount();
    void setTaxAmount(BigDecimal argTaxAmount);
    BigDecimal getAmountDue();
    void setAmountDue(BigDecimal argAmountDue);
    boolean getPostVoid();
    void setPostVoid(boolean argPostVoid);
    List<IRetailTransactionLineItem> getRetailTransactionLineItems();
    void addRetailTransactionLineItem(IRetailTransactionLineItem argLineItem);
    void addPosTransactionProperty(IPosTransactionProperty argProperty);

    /** @return the line items that are instances of the given type, in transaction order */
    default <T> List<T> getLineItems(Class<T> argType) {
        List<T> result = new ArrayList<>();
        for (IRetailTransactionLineItem line : getRetailTransactionLineItems()) {
            if (argType.isInstance(line)) {
                result.add(argType.cast(line));
            }
        }
        return result;
    }

    /** @return the line items whose line item type code is the given one */
    default List<IRetailTransactionLineItem> getLineItemsByTypeCode(String argTypeCode) {
        return getLineItemsByTypeCode(argTypeCode, IRetailTransactionLineItem.class);
    }

    /** @return the line items of the given type code that are instances of the given type */
    default <T> List<T> getLineItemsByTypeCode(String argTypeCode, Class<T> argType) {
        List<T> result = new ArrayList<>();
        for (IRetailTransactionLineItem line : getRetailTransactionLineItems()) {
            if (argTypeCode.equals(line.getLineItemTypeCode()) && argType.isInstance(line)) {
                result.add(argType.cast(line));
            }
        }
        return result;
    }

    /** @return the sale and return line items */
    default List<ISaleReturnLineItem> getSaleLineItems() {
        return getLineItems(ISaleReturnLineItem.class);
    }
}
