/*
 * Receives one reply as JAXB unmarshals it. With field access, JAXB writes each private field
 * straight from the element of the same name, so the class has only getters and nothing in it
 * changes a value afterwards. An element absent from a reply leaves its field null, so every
 * getter may return null.
 */
package oracle.retail.xstore.payment.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The Xpay response message of the authorizations, token requests, BIN lookups and settlements: the
 * fields the Xpay responses read, each a String bean property that AbstractXpayAuthResponse reads by name,
 * ignoring case.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ResponseData {

    /**
     * Balances and amounts, including batchBalance, previousBalance and totalAuthorizationAmount,
     * are kept as the text received. Any comparison or sum needs parsing that copes with null and
     * with the format the reply used.
     */
    private String accountBalance;
    /**
     * A String here, while the close-batch reply keeps its actionCode as an Integer. Code handling
     * both replies must convert one of them before comparing the two values.
     */
    private String actionCode;
    private String additionalPOSData;
    private String approvalCode;
    private String approvalFlag;
    private String authorizationSourceCode;
    private String avsResultCode;
    private String bankReferenceNumber;
    private String batchBalance;
    private String batchCount;
    private String cardLevelIndicator;
    private String cardType;
    private String cidResultCode;
    private String cvcErrorCode;
    private String discoverResponseCode;
    private String errorCode;
    private String errorText;
    private String expiredDate;
    /**
     * The fields isCorporate, isCredit, isDebit, luhnCheck and approvalFlag are text, not
     * booleans. A test must compare the string, and null means the element was absent, not false.
     */
    private String isCorporate;
    private String isCredit;
    private String isDebit;
    private String luhnCheck;
    /**
     * Binds the element marketDataID with exactly this spelling. The same applies to
     * additionalPOSData, merchantID, origSTAN, returnedACI and ps2000Data, so a reply using other
     * capitals leaves these fields null.
     */
    private String marketDataID;
    private String merchantCategoryCode;
    private String merchantID;
    private String networkResultIndicator;
    private String origLocalDateTime;
    private String origSTAN;
    private String origTransmissionDateTime;
    private String paymentRecommendation;
    private String posDataCode;
    private String posEntryMode;
    private String posEntryModeChange;
    private String previousBalance;
    private String processingCode;
    private String processorToken;
    private String ps2000Data;
    private String reservedSequenceNumber;
    private String responseCode;
    private String responseText;
    private String returnedACI;
    private String sequenceNumber;
    private String sourceReasonCode;
    private String totalAuthorizationAmount;
    private String traceNumber;
    private String transactionDate;
    private String transactionIdentifier;
    private String transactionQualifier;
    private String transactionReferenceData;
    private String transactionTime;
    private String validationCode;

    public String getAccountBalance() { return accountBalance; }
    public String getActionCode() { return actionCode; }
    public String getAdditionalPOSData() { return additionalPOSData; }
    public String getApprovalCode() { return approvalCode; }
    public String getApprovalFlag() { return approvalFlag; }
    public String getAuthorizationSourceCode() { return authorizationSourceCode; }
    public String getAvsResultCode() { return avsResultCode; }
    public String getBankReferenceNumber() { return bankReferenceNumber; }
    public String getBatchBalance() { return batchBalance; }
    public String getBatchCount() { return batchCount; }
    public String getCardLevelIndicator() { return cardLevelIndicator; }
    public String getCardType() { return cardType; }
    public String getCidResultCode() { return cidResultCode; }
    public String getCvcErrorCode() { return cvcErrorCode; }
    public String getDiscoverResponseCode() { return discoverResponseCode; }
    public String getErrorCode() { return errorCode; }
    public String getErrorText() { return errorText; }
    public String getExpiredDate() { return expiredDate; }
    /**
     * Named getIsCorporate rather than isCorporate because the field is a String; the bean
     * property it gives is still isCorporate.
     */
    public String getIsCorporate() { return isCorporate; }
    public String getIsCredit() { return isCredit; }
    public String getIsDebit() { return isDebit; }
    public String getLuhnCheck() { return luhnCheck; }
    public String getMarketDataID() { return marketDataID; }
    public String getMerchantCategoryCode() { return merchantCategoryCode; }
    public String getMerchantID() { return merchantID; }
    public String getNetworkResultIndicator() { return networkResultIndicator; }
    public String getOrigLocalDateTime() { return origLocalDateTime; }
    public String getOrigSTAN() { return origSTAN; }
    public String getOrigTransmissionDateTime() { return origTransmissionDateTime; }
    public String getPaymentRecommendation() { return paymentRecommendation; }
    public String getPosDataCode() { return posDataCode; }
    public String getPosEntryMode() { return posEntryMode; }
    public String getPosEntryModeChange() { return posEntryModeChange; }
    public String getPreviousBalance() { return previousBalance; }
    public String getProcessingCode() { return processingCode; }
    public String getProcessorToken() { return processorToken; }
    public String getPs2000Data() { return ps2000Data; }
    public String getReservedSequenceNumber() { return reservedSequenceNumber; }
    public String getResponseCode() { return responseCode; }
    public String getResponseText() { return responseText; }
    public String getReturnedACI() { return returnedACI; }
    public String getSequenceNumber() { return sequenceNumber; }
    public String getSourceReasonCode() { return sourceReasonCode; }
    public String getTotalAuthorizationAmount() { return totalAuthorizationAmount; }
    public String getTraceNumber() { return traceNumber; }
    public String getTransactionDate() { return transactionDate; }
    public String getTransactionIdentifier() { return transactionIdentifier; }
    public String getTransactionQualifier() { return transactionQualifier; }
    public String getTransactionReferenceData() { return transactionReferenceData; }
    public String getTransactionTime() { return transactionTime; }
    public String getValidationCode() { return validationCode; }
}
