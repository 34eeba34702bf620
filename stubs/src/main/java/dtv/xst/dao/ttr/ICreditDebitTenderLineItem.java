package dtv.xst.dao.ttr;
// Stand-in for the POS host's DAO interface dtv.xst.dao.ttr.ICreditDebitTenderLineItem (members the module calls; objects come from DataFactory).

import dtv.util.crypto.EncString;
import java.math.BigDecimal;

public interface ICreditDebitTenderLineItem extends IAuthorizableTenderLineItem {
    String getAccountNumber();
    void setAccountNumber(String argAccountNumber);
    String getAccountNumberHash();
    void setAccountNumberHash(String argAccountNumberHash);
    String getMaskAccountNumberDao();
    void setMaskAccountNumberDao(String argMaskAccountNumberDao);
    String getExpirationDateString();
    void setExpirationDateString(String argExpirationDateString);
    EncString getTrack1();
    void setTrack1(String argTrack1);
    EncString getTrack2();
    void setTrack2(String argTrack2);
    String getCid();
    void setCid(EncString argCid);
    String getCustomerName();
    void setCustomerName(String argCustomerName);
    String getEncryptedPin();
    void setEncryptedPin(String argEncryptedPin);
    String getAdditionalPinSecurityInfo();
    void setAdditionalPinSecurityInfo(String argAdditionalPinSecurityInfo);
    EncString getEWalletAccountNumber();
    void setEWalletAccountNumber(EncString argEWalletAccountNumber);
    String getMediaIssuerId();
    void setMediaIssuerId(String argMediaIssuerId);
    String getPs2000();
    void setPs2000(String argPs2000);
    String getEftLinkRequestType();
    void setEftLinkRequestType(String argEftLinkRequestType);
    void setMiscellaneousData(String argMiscellaneousData);
    boolean getGenericStorage();
    Object getInputEvent();
    void setInputEvent(Object argInputEvent);
    void setSecuredInputEvent(Object argSecuredInputEvent);
    String getOrigLocalDateTime();
    void setOrigLocalDateTime(String argOrigLocalDateTime);
    String getOrigSTAN();
    void setOrigSTAN(String argOrigSTAN);
    String getOrigTransmissionDateTime();
    void setOrigTransmissionDateTime(String argOrigTransmissionDateTime);
    String getMerchantCategoryCode();
    void setMerchantCategoryCode(String argMerchantCategoryCode);
    String getNetworkResultIndicator();
    void setNetworkResultIndicator(String argNetworkResultIndicator);
    String getPosAdditionalData();
    void setPosAdditionalData(String argPosAdditionalData);
    String getPosEntryMode();
    void setPosEntryMode(String argPosEntryMode);
    String getPosEntryModeChange();
    void setPosEntryModeChange(String argPosEntryModeChange);
    String getProcessingCode();
    void setProcessingCode(String argProcessingCode);
    String getTransactionIdentifier();
    void setTransactionIdentifier(String argTransactionIdentifier);
    void setCardLevelIndicator(String argCardLevelIndicator);
    void setCcvErrorCode(String argCcvErrorCode);
    void setBinNumber(String argBinNumber);
    void setCashbackAmount(BigDecimal argCashbackAmount);
    void setDccCurrencyId(String argDccCurrencyId);
    void setForeignAmount(BigDecimal argForeignAmount);
    void setExchangeRate(BigDecimal argExchangeRate);
    void setUsageReasonCode(String argUsageReasonCode);

    /** Clears the token data that the processor returned for the card. */
    default void clearTokenInformation() {
        setAuthorizationToken(null);
    }
}
