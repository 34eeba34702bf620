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

    private String accountBalance;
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
    private String isCorporate;
    private String isCredit;
    private String isDebit;
    private String luhnCheck;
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
    public void setAccountBalance(String argValue) { accountBalance = argValue; }
    public String getActionCode() { return actionCode; }
    public void setActionCode(String argValue) { actionCode = argValue; }
    public String getAdditionalPOSData() { return additionalPOSData; }
    public void setAdditionalPOSData(String argValue) { additionalPOSData = argValue; }
    public String getApprovalCode() { return approvalCode; }
    public void setApprovalCode(String argValue) { approvalCode = argValue; }
    public String getApprovalFlag() { return approvalFlag; }
    public void setApprovalFlag(String argValue) { approvalFlag = argValue; }
    public String getAuthorizationSourceCode() { return authorizationSourceCode; }
    public void setAuthorizationSourceCode(String argValue) { authorizationSourceCode = argValue; }
    public String getAvsResultCode() { return avsResultCode; }
    public void setAvsResultCode(String argValue) { avsResultCode = argValue; }
    public String getBankReferenceNumber() { return bankReferenceNumber; }
    public void setBankReferenceNumber(String argValue) { bankReferenceNumber = argValue; }
    public String getBatchBalance() { return batchBalance; }
    public void setBatchBalance(String argValue) { batchBalance = argValue; }
    public String getBatchCount() { return batchCount; }
    public void setBatchCount(String argValue) { batchCount = argValue; }
    public String getCardLevelIndicator() { return cardLevelIndicator; }
    public void setCardLevelIndicator(String argValue) { cardLevelIndicator = argValue; }
    public String getCardType() { return cardType; }
    public void setCardType(String argValue) { cardType = argValue; }
    public String getCidResultCode() { return cidResultCode; }
    public void setCidResultCode(String argValue) { cidResultCode = argValue; }
    public String getCvcErrorCode() { return cvcErrorCode; }
    public void setCvcErrorCode(String argValue) { cvcErrorCode = argValue; }
    public String getDiscoverResponseCode() { return discoverResponseCode; }
    public void setDiscoverResponseCode(String argValue) { discoverResponseCode = argValue; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String argValue) { errorCode = argValue; }
    public String getErrorText() { return errorText; }
    public void setErrorText(String argValue) { errorText = argValue; }
    public String getExpiredDate() { return expiredDate; }
    public void setExpiredDate(String argValue) { expiredDate = argValue; }
    public String getIsCorporate() { return isCorporate; }
    public void setIsCorporate(String argValue) { isCorporate = argValue; }
    public String getIsCredit() { return isCredit; }
    public void setIsCredit(String argValue) { isCredit = argValue; }
    public String getIsDebit() { return isDebit; }
    public void setIsDebit(String argValue) { isDebit = argValue; }
    public String getLuhnCheck() { return luhnCheck; }
    public void setLuhnCheck(String argValue) { luhnCheck = argValue; }
    public String getMarketDataID() { return marketDataID; }
    public void setMarketDataID(String argValue) { marketDataID = argValue; }
    public String getMerchantCategoryCode() { return merchantCategoryCode; }
    public void setMerchantCategoryCode(String argValue) { merchantCategoryCode = argValue; }
    public String getMerchantID() { return merchantID; }
    public void setMerchantID(String argValue) { merchantID = argValue; }
    public String getNetworkResultIndicator() { return networkResultIndicator; }
    public void setNetworkResultIndicator(String argValue) { networkResultIndicator = argValue; }
    public String getOrigLocalDateTime() { return origLocalDateTime; }
    public void setOrigLocalDateTime(String argValue) { origLocalDateTime = argValue; }
    public String getOrigSTAN() { return origSTAN; }
    public void setOrigSTAN(String argValue) { origSTAN = argValue; }
    public String getOrigTransmissionDateTime() { return origTransmissionDateTime; }
    public void setOrigTransmissionDateTime(String argValue) { origTransmissionDateTime = argValue; }
    public String getPaymentRecommendation() { return paymentRecommendation; }
    public void setPaymentRecommendation(String argValue) { paymentRecommendation = argValue; }
    public String getPosDataCode() { return posDataCode; }
    public void setPosDataCode(String argValue) { posDataCode = argValue; }
    public String getPosEntryMode() { return posEntryMode; }
    public void setPosEntryMode(String argValue) { posEntryMode = argValue; }
    public String getPosEntryModeChange() { return posEntryModeChange; }
    public void setPosEntryModeChange(String argValue) { posEntryModeChange = argValue; }
    public String getPreviousBalance() { return previousBalance; }
    public void setPreviousBalance(String argValue) { previousBalance = argValue; }
    public String getProcessingCode() { return processingCode; }
    public void setProcessingCode(String argValue) { processingCode = argValue; }
    public String getProcessorToken() { return processorToken; }
    public void setProcessorToken(String argValue) { processorToken = argValue; }
    public String getPs2000Data() { return ps2000Data; }
    public void setPs2000Data(String argValue) { ps2000Data = argValue; }
    public String getReservedSequenceNumber() { return reservedSequenceNumber; }
    public void setReservedSequenceNumber(String argValue) { reservedSequenceNumber = argValue; }
    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String argValue) { responseCode = argValue; }
    public String getResponseText() { return responseText; }
    public void setResponseText(String argValue) { responseText = argValue; }
    public String getReturnedACI() { return returnedACI; }
    public void setReturnedACI(String argValue) { returnedACI = argValue; }
    public String getSequenceNumber() { return sequenceNumber; }
    public void setSequenceNumber(String argValue) { sequenceNumber = argValue; }
    public String getSourceReasonCode() { return sourceReasonCode; }
    public void setSourceReasonCode(String argValue) { sourceReasonCode = argValue; }
    public String getTotalAuthorizationAmount() { return totalAuthorizationAmount; }
    public void setTotalAuthorizationAmount(String argValue) { totalAuthorizationAmount = argValue; }
    public String getTraceNumber() { return traceNumber; }
    public void setTraceNumber(String argValue) { traceNumber = argValue; }
    public String getTransactionDate() { return transactionDate; }
    public void setTransactionDate(String argValue) { transactionDate = argValue; }
    public String getTransactionIdentifier() { return transactionIdentifier; }
    public void setTransactionIdentifier(String argValue) { transactionIdentifier = argValue; }
    public String getTransactionQualifier() { return transactionQualifier; }
    public void setTransactionQualifier(String argValue) { transactionQualifier = argValue; }
    public String getTransactionReferenceData() { return transactionReferenceData; }
    public void setTransactionReferenceData(String argValue) { transactionReferenceData = argValue; }
    public String getTransactionTime() { return transactionTime; }
    public void setTransactionTime(String argValue) { transactionTime = argValue; }
    public String getValidationCode() { return validationCode; }
    public void setValidationCode(String argValue) { validationCode = argValue; }
}
