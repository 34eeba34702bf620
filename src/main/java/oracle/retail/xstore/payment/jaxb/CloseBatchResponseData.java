/*
 * Holds a close-batch reply once JAXB has unmarshalled it. With field access, JAXB writes each
 * private field straight from the element whose name matches the field, so the class has getters
 * only and no setters. Any field whose element is absent from the reply stays null, and nothing
 * here gives it a default.
 */
package oracle.retail.xstore.payment.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The Xpay response message of a close batch: the action code is a whole number (XpayCloseBatchResponse
 * reads the field), the batch totals and texts are String bean properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CloseBatchResponseData {

    /**
     * Boxed, so it is null when the reply has no actionCode element. Unboxing it straight into an
     * int, for a switch or an == test, would then throw a NullPointerException.
     */
    private Integer actionCode;
    private String approvalCode;
    private String responseCode;
    private String errorCode;
    private String errorText;
    private String responseText;
    private String sequenceNumber;
    /**
     * From here down, the settlement counts and amounts are kept as the text received. Nothing in
     * this class parses or checks them, so any sum or comparison must parse the text and cope with
     * null first.
     */
    private String settlementBatchCount;
    private String settlementBatchBalance;
    private String settlementTotalCreditTrans;
    private String settlementTotalCreditAmount;
    private String settlementTotalCreditReturnTrans;
    /**
     * Ends in Amt where its neighbours end in Amount. The element it binds is named after the
     * field, so renaming the field changes which element fills it.
     */
    private String settlementTotalCreditReturnAmt;
    private String settlementTotalDebitEbtPurchaseTrans;
    private String settlementTotalDebitEbtPurchaseAmount;
    private String settlementTotalDebitEbtReturnTrans;
    private String settlementTotalDebitEbtReturnAmount;

    public Integer getActionCode() { return actionCode; }
    public String getApprovalCode() { return approvalCode; }
    public String getResponseCode() { return responseCode; }
    public String getErrorCode() { return errorCode; }
    public String getErrorText() { return errorText; }
    public String getResponseText() { return responseText; }
    public String getSequenceNumber() { return sequenceNumber; }
    public String getSettlementBatchCount() { return settlementBatchCount; }
    public String getSettlementBatchBalance() { return settlementBatchBalance; }
    public String getSettlementTotalCreditTrans() { return settlementTotalCreditTrans; }
    public String getSettlementTotalCreditAmount() { return settlementTotalCreditAmount; }
    public String getSettlementTotalCreditReturnTrans() { return settlementTotalCreditReturnTrans; }
    public String getSettlementTotalCreditReturnAmt() { return settlementTotalCreditReturnAmt; }
    public String getSettlementTotalDebitEbtPurchaseTrans() { return settlementTotalDebitEbtPurchaseTrans; }
    public String getSettlementTotalDebitEbtPurchaseAmount() { return settlementTotalDebitEbtPurchaseAmount; }
    public String getSettlementTotalDebitEbtReturnTrans() { return settlementTotalDebitEbtReturnTrans; }
    public String getSettlementTotalDebitEbtReturnAmount() { return settlementTotalDebitEbtReturnAmount; }
}
