/*
 * Carries the fields of one outgoing request for JAXB to marshal. With field access, JAXB reads
 * the private fields themselves, and each field becomes an element of exactly the same name. The
 * getter and setter pairs serve the code that fills or inspects the object; they plain-assign with
 * no check or conversion, so whatever text a caller sets is the text written. A field left null is
 * left out of the marshalled XML, so a request carries only the fields its sender set.
 */
package oracle.retail.xstore.payment.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The Xpay request message (element RequestData): the fields the Xpay requests send, each a String bean
 * property that AbstractXpayAuthRequest fills by name, ignoring case.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RequestData {

    /**
     * Every field is a String, whatever it holds: amounts, dates, flags, counts or codes. This
     * class therefore enforces no type, format, length or range, and the sender must put each
     * value into its final textual form before setting it.
     */
    private String abaNumber;
    private String acceptPinFlag;
    private String acceptRfidFlag;
    private String accountNumber;
    /**
     * Text, not a number, so no scale or rounding is applied here. A value set as 12.5 goes out as
     * 12.5, not 12.50, and a value set with a comma or a currency sign goes out with it too.
     */
    private String amount;
    /**
     * The element name follows the field exactly, so this binds the element associateID, not
     * associateId. The same exact spelling holds for siteID, storeID, tenderID, transactionID,
     * origSTAN and returnedACI. A filler that matches names ignoring case still reaches these
     * fields, but the XML keeps the spelling of the field.
     */
    private String associateID;
    private String authCode;
    private String avsCity;
    private String avsCountry;
    private String avsFirstName;
    private String avsLastName;
    private String avsState;
    private String avsStreet;
    private String avsZipCode;
    private String bankReferenceNumber;
    /**
     * This and the other date and time fields are plain text: transactionDate, transactionTime,
     * expiredDate, dateOfBirth and the orig date-times. No pattern is checked or applied here, so
     * each one goes out in whatever form it was set.
     */
    private String businessDate;
    /**
     * This flag is text, as are acceptPinFlag, acceptRfidFlag, daylightSavingTimeFlag, taxIncluded
     * and voiceAuth. Their true and false spellings are whatever the caller sets; the class maps
     * no boolean.
     */
    private String cardSwipedFlag;
    private String cashBackAmount;
    private String checkAccountNumber;
    private String checkNumber;
    private String cid;
    private String clientVersion;
    private String customerZipCode;
    private String dateOfBirth;
    private String daylightSavingTimeFlag;
    private String discoverResponseCode;
    private String driversLicenseNumber;
    private String driversLicenseState;
    private String encryptedPin;
    /**
     * A separate element from posEntryMode and posEntryModeChange below. Setting one of the three
     * leaves the other two untouched, so a request needing more than one must set each.
     */
    private String entryMethodCode;
    private String expiredDate;
    private String floorLimit;
    /**
     * The three instoreSettlement fields are independent of each other. Nothing here requires the
     * other two when one is set, or checks that the count agrees with the amount.
     */
    private String instoreSettlementNetSettlementAmount;
    private String instoreSettlementNumberOfTransactions;
    private String instoreSettlementType;
    private String keySerialNumber;
    private String lineItemSequence;
    private String machineName;
    private String merchantCategoryCode;
    private String micrData;
    private String networkResultIndicator;
    private String organizationName;
    /**
     * The orig fields are filled only through their setters. Nothing in this class takes them from
     * another request or response, so each one a request needs must be set explicitly.
     */
    private String origAuthId;
    private String origLocalDateTime;
    private String origResponseCode;
    private String origSTAN;
    private String origTransmissionDateTime;
    private String posAdditionalData;
    private String posEntryMode;
    private String posEntryModeChange;
    private String processingCode;
    private String processorToken;
    private String registerNumber;
    private String returnedACI;
    private String siteID;
    private String sourceReasonCode;
    private String storeCity;
    private String storeID;
    private String storeName;
    private String storeState;
    private String storeZipCode;
    private String taxAmount;
    private String taxIncluded;
    private String taxNumber;
    private String tenderID;
    private String timeZone;
    private String traceNumber;
    /**
     * Track data, like the account and check numbers, is held and returned exactly as set. This
     * class does no masking or trimming of any field.
     */
    private String track1Data;
    private String track2Data;
    private String transactionDate;
    /**
     * A separate element from transactionIdentifier below. Setting one does not fill the other,
     * and both can go out in the same request.
     */
    private String transactionID;
    private String transactionIdentifier;
    private String transactionQualifier;
    private String transactionReferenceData;
    private String transactionTime;
    private String transactionType;
    private String voiceAuth;

    /**
     * Each getter returns the field's current value, which is null until its setter has been
     * called. The same object is returned, not a copy, though Strings cannot be changed in place
     * anyway.
     */
    public String getAbaNumber() { return abaNumber; }
    /**
     * Each setter replaces the value outright, with no trimming or length check. Passing null
     * clears the field, which drops its element from the marshalled request.
     */
    public void setAbaNumber(String argValue) { abaNumber = argValue; }
    public String getAcceptPinFlag() { return acceptPinFlag; }
    public void setAcceptPinFlag(String argValue) { acceptPinFlag = argValue; }
    public String getAcceptRfidFlag() { return acceptRfidFlag; }
    public void setAcceptRfidFlag(String argValue) { acceptRfidFlag = argValue; }
    public String getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String argValue) { accountNumber = argValue; }
    public String getAmount() { return amount; }
    public void setAmount(String argValue) { amount = argValue; }
    public String getAssociateID() { return associateID; }
    public void setAssociateID(String argValue) { associateID = argValue; }
    public String getAuthCode() { return authCode; }
    public void setAuthCode(String argValue) { authCode = argValue; }
    public String getAvsCity() { return avsCity; }
    public void setAvsCity(String argValue) { avsCity = argValue; }
    public String getAvsCountry() { return avsCountry; }
    public void setAvsCountry(String argValue) { avsCountry = argValue; }
    public String getAvsFirstName() { return avsFirstName; }
    public void setAvsFirstName(String argValue) { avsFirstName = argValue; }
    public String getAvsLastName() { return avsLastName; }
    public void setAvsLastName(String argValue) { avsLastName = argValue; }
    public String getAvsState() { return avsState; }
    public void setAvsState(String argValue) { avsState = argValue; }
    public String getAvsStreet() { return avsStreet; }
    public void setAvsStreet(String argValue) { avsStreet = argValue; }
    public String getAvsZipCode() { return avsZipCode; }
    public void setAvsZipCode(String argValue) { avsZipCode = argValue; }
    public String getBankReferenceNumber() { return bankReferenceNumber; }
    public void setBankReferenceNumber(String argValue) { bankReferenceNumber = argValue; }
    public String getBusinessDate() { return businessDate; }
    public void setBusinessDate(String argValue) { businessDate = argValue; }
    public String getCardSwipedFlag() { return cardSwipedFlag; }
    public void setCardSwipedFlag(String argValue) { cardSwipedFlag = argValue; }
    public String getCashBackAmount() { return cashBackAmount; }
    public void setCashBackAmount(String argValue) { cashBackAmount = argValue; }
    public String getCheckAccountNumber() { return checkAccountNumber; }
    public void setCheckAccountNumber(String argValue) { checkAccountNumber = argValue; }
    public String getCheckNumber() { return checkNumber; }
    public void setCheckNumber(String argValue) { checkNumber = argValue; }
    /**
     * A getter and setter of a three-letter lowercase field give the bean property name cid,
     * matching the element name, so name-based filling and the XML agree.
     */
    public String getCid() { return cid; }
    public void setCid(String argValue) { cid = argValue; }
    public String getClientVersion() { return clientVersion; }
    public void setClientVersion(String argValue) { clientVersion = argValue; }
    public String getCustomerZipCode() { return customerZipCode; }
    public void setCustomerZipCode(String argValue) { customerZipCode = argValue; }
    public String getDateOfBirth() { return dateOfBirth; }
    public void setDateOfBirth(String argValue) { dateOfBirth = argValue; }
    public String getDaylightSavingTimeFlag() { return daylightSavingTimeFlag; }
    public void setDaylightSavingTimeFlag(String argValue) { daylightSavingTimeFlag = argValue; }
    public String getDiscoverResponseCode() { return discoverResponseCode; }
    public void setDiscoverResponseCode(String argValue) { discoverResponseCode = argValue; }
    public String getDriversLicenseNumber() { return driversLicenseNumber; }
    public void setDriversLicenseNumber(String argValue) { driversLicenseNumber = argValue; }
    public String getDriversLicenseState() { return driversLicenseState; }
    public void setDriversLicenseState(String argValue) { driversLicenseState = argValue; }
    public String getEncryptedPin() { return encryptedPin; }
    public void setEncryptedPin(String argValue) { encryptedPin = argValue; }
    public String getEntryMethodCode() { return entryMethodCode; }
    public void setEntryMethodCode(String argValue) { entryMethodCode = argValue; }
    public String getExpiredDate() { return expiredDate; }
    public void setExpiredDate(String argValue) { expiredDate = argValue; }
    public String getFloorLimit() { return floorLimit; }
    public void setFloorLimit(String argValue) { floorLimit = argValue; }
    public String getInstoreSettlementNetSettlementAmount() { return instoreSettlementNetSettlementAmount; }
    public void setInstoreSettlementNetSettlementAmount(String argValue) { instoreSettlementNetSettlementAmount = argValue; }
    public String getInstoreSettlementNumberOfTransactions() { return instoreSettlementNumberOfTransactions; }
    public void setInstoreSettlementNumberOfTransactions(String argValue) { instoreSettlementNumberOfTransactions = argValue; }
    public String getInstoreSettlementType() { return instoreSettlementType; }
    public void setInstoreSettlementType(String argValue) { instoreSettlementType = argValue; }
    public String getKeySerialNumber() { return keySerialNumber; }
    public void setKeySerialNumber(String argValue) { keySerialNumber = argValue; }
    public String getLineItemSequence() { return lineItemSequence; }
    public void setLineItemSequence(String argValue) { lineItemSequence = argValue; }
    public String getMachineName() { return machineName; }
    public void setMachineName(String argValue) { machineName = argValue; }
    public String getMerchantCategoryCode() { return merchantCategoryCode; }
    public void setMerchantCategoryCode(String argValue) { merchantCategoryCode = argValue; }
    public String getMicrData() { return micrData; }
    public void setMicrData(String argValue) { micrData = argValue; }
    public String getNetworkResultIndicator() { return networkResultIndicator; }
    public void setNetworkResultIndicator(String argValue) { networkResultIndicator = argValue; }
    public String getOrganizationName() { return organizationName; }
    public void setOrganizationName(String argValue) { organizationName = argValue; }
    public String getOrigAuthId() { return origAuthId; }
    public void setOrigAuthId(String argValue) { origAuthId = argValue; }
    public String getOrigLocalDateTime() { return origLocalDateTime; }
    public void setOrigLocalDateTime(String argValue) { origLocalDateTime = argValue; }
    public String getOrigResponseCode() { return origResponseCode; }
    public void setOrigResponseCode(String argValue) { origResponseCode = argValue; }
    /**
     * The bean property named by getOrigSTAN is origSTAN, since standard decapitalising lowers
     * only the first letter unless the first two are both capitals. Here the name matches the
     * field and the element, and the same holds for getReturnedACI and the ID getters.
     */
    public String getOrigSTAN() { return origSTAN; }
    public void setOrigSTAN(String argValue) { origSTAN = argValue; }
    public String getOrigTransmissionDateTime() { return origTransmissionDateTime; }
    public void setOrigTransmissionDateTime(String argValue) { origTransmissionDateTime = argValue; }
    public String getPosAdditionalData() { return posAdditionalData; }
    public void setPosAdditionalData(String argValue) { posAdditionalData = argValue; }
    public String getPosEntryMode() { return posEntryMode; }
    public void setPosEntryMode(String argValue) { posEntryMode = argValue; }
    public String getPosEntryModeChange() { return posEntryModeChange; }
    public void setPosEntryModeChange(String argValue) { posEntryModeChange = argValue; }
    public String getProcessingCode() { return processingCode; }
    public void setProcessingCode(String argValue) { processingCode = argValue; }
    public String getProcessorToken() { return processorToken; }
    public void setProcessorToken(String argValue) { processorToken = argValue; }
    public String getRegisterNumber() { return registerNumber; }
    public void setRegisterNumber(String argValue) { registerNumber = argValue; }
    public String getReturnedACI() { return returnedACI; }
    public void setReturnedACI(String argValue) { returnedACI = argValue; }
    /**
     * Trailing ID stays in capitals in both the property name and the element. A caller setting
     * siteId under exact-case matching would miss this field.
     */
    public String getSiteID() { return siteID; }
    public void setSiteID(String argValue) { siteID = argValue; }
    public String getSourceReasonCode() { return sourceReasonCode; }
    public void setSourceReasonCode(String argValue) { sourceReasonCode = argValue; }
    public String getStoreCity() { return storeCity; }
    public void setStoreCity(String argValue) { storeCity = argValue; }
    public String getStoreID() { return storeID; }
    public void setStoreID(String argValue) { storeID = argValue; }
    public String getStoreName() { return storeName; }
    public void setStoreName(String argValue) { storeName = argValue; }
    public String getStoreState() { return storeState; }
    public void setStoreState(String argValue) { storeState = argValue; }
    public String getStoreZipCode() { return storeZipCode; }
    public void setStoreZipCode(String argValue) { storeZipCode = argValue; }
    public String getTaxAmount() { return taxAmount; }
    public void setTaxAmount(String argValue) { taxAmount = argValue; }
    public String getTaxIncluded() { return taxIncluded; }
    public void setTaxIncluded(String argValue) { taxIncluded = argValue; }
    public String getTaxNumber() { return taxNumber; }
    public void setTaxNumber(String argValue) { taxNumber = argValue; }
    public String getTenderID() { return tenderID; }
    public void setTenderID(String argValue) { tenderID = argValue; }
    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String argValue) { timeZone = argValue; }
    public String getTraceNumber() { return traceNumber; }
    public void setTraceNumber(String argValue) { traceNumber = argValue; }
    public String getTrack1Data() { return track1Data; }
    public void setTrack1Data(String argValue) { track1Data = argValue; }
    public String getTrack2Data() { return track2Data; }
    public void setTrack2Data(String argValue) { track2Data = argValue; }
    public String getTransactionDate() { return transactionDate; }
    public void setTransactionDate(String argValue) { transactionDate = argValue; }
    public String getTransactionID() { return transactionID; }
    public void setTransactionID(String argValue) { transactionID = argValue; }
    public String getTransactionIdentifier() { return transactionIdentifier; }
    public void setTransactionIdentifier(String argValue) { transactionIdentifier = argValue; }
    public String getTransactionQualifier() { return transactionQualifier; }
    public void setTransactionQualifier(String argValue) { transactionQualifier = argValue; }
    public String getTransactionReferenceData() { return transactionReferenceData; }
    public void setTransactionReferenceData(String argValue) { transactionReferenceData = argValue; }
    public String getTransactionTime() { return transactionTime; }
    public void setTransactionTime(String argValue) { transactionTime = argValue; }
    public String getTransactionType() { return transactionType; }
    public void setTransactionType(String argValue) { transactionType = argValue; }
    public String getVoiceAuth() { return voiceAuth; }
    public void setVoiceAuth(String argValue) { voiceAuth = argValue; }
}
