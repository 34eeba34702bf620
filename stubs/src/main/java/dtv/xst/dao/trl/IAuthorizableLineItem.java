package dtv.xst.dao.trl;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trl.IAuthorizableLineItem (members the module calls; objects come from DataFactory).

import dtv.tenderauth.impl.eftlink.EftLinkRow;
import java.math.BigDecimal;
import java.util.List;

public interface IAuthorizableLineItem extends IRetailTransactionLineItem {
    BigDecimal getAmount();
    void setAmount(BigDecimal argAmount);
    String getAuthorizationCode();
    void setAuthorizationCode(String argAuthorizationCode);
    String getAuthorizationMethodCode();
    void setAuthorizationMethodCode(String argAuthorizationMethodCode);
    String getAdjudicationCode();
    void setAdjudicationCode(String argAdjudicationCode);
    String getAuthorizationToken();
    void setAuthorizationToken(String argAuthorizationToken);
    String getBankReferenceNumber();
    void setBankReferenceNumber(String argBankReferenceNumber);
    String getEntryMethodCode();
    void setEntryMethodCode(String argEntryMethodCode);
    String getTraceNumber();
    void setTraceNumber(String argTraceNumber);
    String getTransactionReferenceData();
    void setTransactionReferenceData(String argTransactionReferenceData);
    String getOriginalSTAN();
    void setOriginalSTAN(String argOriginalSTAN);
    String getOriginalTransmissionDateTime();
    void setOriginalTransmissionDateTime(String argOriginalTransmissionDateTime);
    void setGenericStorage(boolean argGenericStorage);
    List<EftLinkRow> getReceiptLines();
    void setReceiptLines(List<EftLinkRow> argReceiptLines);
}
