package oracle.retail.xstore.payment.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The Xpay response message of a close batch: the action code is a whole number (XpayCloseBatchResponse
 * reads the field), the batch totals and texts are String bean properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CloseBatchResponseData {

    private Integer actionCode;
    private String approvalCode;
    private String responseCode;
    private String errorCode;
    private String errorText;
    private String responseText;
    private String sequenceNumber;
    private String settlementBatchCount;
    private String settlementBatchBalance;
    private String settlementTotalCreditTrans;
    private String settlementTotalCreditAmount;
    private String settlementTotalCreditReturnTrans;
    private String settlementTotalCreditReturnAmt;
    private String settlementTotalDebitEbtPurchaseTrans;
    private String settlementTotalDebitEbtPurchaseAmount;
    private String settlementTotalDebitEbtReturnTrans;
    private String settlementTotalDebitEbtReturnAmount;

    public Integer getActionCode() { return actionCode; }
    public void setActionCode(Integer argValue) { actionCode = argValue; }
    public String getApprovalCode() { return approvalCode; }
    public void setApprovalCode(String argValue) { approvalCode = argValue; }
    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String argValue) { responseCode = argValue; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String argValue) { errorCode = argValue; }
    public String getErrorText() { return errorText; }
    public void setErrorText(String argValue) { errorText = argValue; }
    public String getResponseText() { return responseText; }
    public void setResponseText(String argValue) { responseText = argValue; }
    public String getSequenceNumber() { return sequenceNumber; }
    public void setSequenceNumber(String argValue) { sequenceNumber = argValue; }
    public String getSettlementBatchCount() { return settlementBatchCount; }
    public void setSettlementBatchCount(String argValue) { settlementBatchCount = argValue; }
    public String getSettlementBatchBalance() { return settlementBatchBalance; }
    public void setSettlementBatchBalance(String argValue) { settlementBatchBalance = argValue; }
    public String getSettlementTotalCreditTrans() { return settlementTotalCreditTrans; }
    public void setSettlementTotalCreditTrans(String argValue) { settlementTotalCreditTrans = argValue; }
    public String getSettlementTotalCreditAmount() { return settlementTotalCreditAmount; }
    public void setSettlementTotalCreditAmount(String argValue) { settlementTotalCreditAmount = argValue; }
    public String getSettlementTotalCreditReturnTrans() { return settlementTotalCreditReturnTrans; }
    public void setSettlementTotalCreditReturnTrans(String argValue) { settlementTotalCreditReturnTrans = argValue; }
    public String getSettlementTotalCreditReturnAmt() { return settlementTotalCreditReturnAmt; }
    public void setSettlementTotalCreditReturnAmt(String argValue) { settlementTotalCreditReturnAmt = argValue; }
    public String getSettlementTotalDebitEbtPurchaseTrans() { return settlementTotalDebitEbtPurchaseTrans; }
    public void setSettlementTotalDebitEbtPurchaseTrans(String argValue) { settlementTotalDebitEbtPurchaseTrans = argValue; }
    public String getSettlementTotalDebitEbtPurchaseAmount() { return settlementTotalDebitEbtPurchaseAmount; }
    public void setSettlementTotalDebitEbtPurchaseAmount(String argValue) { settlementTotalDebitEbtPurchaseAmount = argValue; }
    public String getSettlementTotalDebitEbtReturnTrans() { return settlementTotalDebitEbtReturnTrans; }
    public void setSettlementTotalDebitEbtReturnTrans(String argValue) { settlementTotalDebitEbtReturnTrans = argValue; }
    public String getSettlementTotalDebitEbtReturnAmount() { return settlementTotalDebitEbtReturnAmount; }
    public void setSettlementTotalDebitEbtReturnAmount(String argValue) { settlementTotalDebitEbtReturnAmount = argValue; }
}
