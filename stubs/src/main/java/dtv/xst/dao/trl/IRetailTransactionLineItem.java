package dtv.xst.dao.trl;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trl.IRetailTransactionLineItem (members the module calls; objects come from DataFactory).

import dtv.data2.access.IObjectId;
import dtv.xst.dao.trn.IPosTransaction;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public interface IRetailTransactionLineItem {
    IObjectId getObjectId();
    String getObjectIdAsString();
    long getOrganizationId();
    long getRetailLocationId();
    void setRetailLocationId(long argRetailLocationId);
    long getWorkstationId();
    void setWorkstationId(long argWorkstationId);
    Date getBusinessDate();
    long getTransactionSequence();
    int getRetailTransactionLineItemSequence();
    String getLineItemTypeCode();
    void setLineItemTypeCode(String argLineItemTypeCode);
    String getCreateUserId();
    String getCurrencyId();
    boolean getVoid();
    void setVoid(boolean argVoid);
    IPosTransaction getParentTransaction();
    void setParentTransaction(IPosTransaction argParentTransaction);
    Object getProperty(String argPropertyName);
    String getStringProperty(String argPropertyName);
    void setStringProperty(String argPropertyName, String argValue);
    boolean getBooleanProperty(String argPropertyName);
    void setBooleanProperty(String argPropertyName, boolean argValue);
    BigDecimal getDecimalProperty(String argPropertyName);
    void setDateProperty(String argPropertyName, Date argValue);
    void deleteProperty(String argPropertyName);

    /** Replaces all named properties of the line (null clears them). */
    void setProperties(Map<String, Object> argProperties);
}
