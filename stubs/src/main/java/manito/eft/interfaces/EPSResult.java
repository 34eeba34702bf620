package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.EPSResult: the result of a service request.

import java.math.BigDecimal;
import java.util.Date;

/** Error codes: 0 done, 2 the server cannot be reached; the server stand-in names its others. */
public class EPSResult {

    private boolean successful_;
    private int errorCode_;
    private BigDecimal tender_;
    private BigDecimal cashback_;
    private EPSTender balance_;
    private EPSTender dccTender_;
    private EPSCard card_;
    private EPSWallet wallet_;
    private EPSPayByLink payByLink_;
    private AttributedText[] attributedText_;
    private String authorisationCode_;
    private String acquirerTransactionReference_;
    private Date acquirerTimestamp_;
    private String terminalID_;
    private String merchantID_;
    private String miscellaneousData_;
    private String noOfInstallments_;
    private String giftCardProviderId_;
    private String loyaltyId_;
    private String loyaltyBrand_;
    private String paymentProviderName_;

    private EPSResult() {
    }

    public EPSResult(boolean argSuccessful) {
        successful_ = argSuccessful;
    }

    public boolean isSuccessful() {
        return successful_;
    }

    public int getErrorCode() {
        return errorCode_;
    }

    public void setErrorCode(int argErrorCode) {
        errorCode_ = argErrorCode;
    }

    public BigDecimal getTender() {
        return tender_;
    }

    public void setTender(BigDecimal argTender) {
        tender_ = argTender;
    }

    public BigDecimal getCashback() {
        return cashback_;
    }

    public EPSTender getBalance() {
        return balance_;
    }

    public void setBalance(EPSTender argBalance) {
        balance_ = argBalance;
    }

    public EPSTender getDCCTender() {
        return dccTender_;
    }

    public EPSCard getCard() {
        return card_;
    }

    public void setCard(EPSCard argCard) {
        card_ = argCard;
    }

    public EPSWallet getWallet() {
        return wallet_;
    }

    public void setWallet(EPSWallet argWallet) {
        wallet_ = argWallet;
    }

    public EPSPayByLink getPayByLink() {
        return payByLink_;
    }

    public void setPayByLink(EPSPayByLink argPayByLink) {
        payByLink_ = argPayByLink;
    }

    public AttributedText[] getAttributedText() {
        return attributedText_;
    }

    public void setAttributedText(AttributedText[] argAttributedText) {
        attributedText_ = argAttributedText;
    }

    public String getAuthorisationCode() {
        return authorisationCode_;
    }

    public void setAuthorisationCode(String argAuthorisationCode) {
        authorisationCode_ = argAuthorisationCode;
    }

    public String getAcquirerTransactionReference() {
        return acquirerTransactionReference_;
    }

    public void setAcquirerTransactionReference(String argReference) {
        acquirerTransactionReference_ = argReference;
    }

    public Date getAcquirerTimestamp() {
        return acquirerTimestamp_;
    }

    public void setAcquirerTimestamp(Date argAcquirerTimestamp) {
        acquirerTimestamp_ = argAcquirerTimestamp;
    }

    public String getTerminalID() {
        return terminalID_;
    }

    public void setTerminalID(String argTerminalID) {
        terminalID_ = argTerminalID;
    }

    public String getMerchantID() {
        return merchantID_;
    }

    public void setMerchantID(String argMerchantID) {
        merchantID_ = argMerchantID;
    }

    public String getMiscellaneousData() {
        return miscellaneousData_;
    }

    public void setMiscellaneousData(String argMiscellaneousData) {
        miscellaneousData_ = argMiscellaneousData;
    }

    public String getNoOfInstallments() {
        return noOfInstallments_;
    }

    public String getGiftCardProviderId() {
        return giftCardProviderId_;
    }

    public String getLoyaltyId() {
        return loyaltyId_;
    }

    public String getLoyaltyBrand() {
        return loyaltyBrand_;
    }

    public String getPaymentProviderName() {
        return paymentProviderName_;
    }

    public void setPaymentProviderName(String argPaymentProviderName) {
        paymentProviderName_ = argPaymentProviderName;
    }
}
