package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.EPSCard: the card of a request or a result.

public class EPSCard {

    private String name_;
    private String pan_;
    private String hash_;
    private String token_;
    private int type_;
    private int category_;
    private int entryMode_;
    private String expiryMMYY_;
    private String vaultCardToken_;
    private String cardHolderEmail_;
    private String customerId_;
    private String transactionReference_;
    private String cardAlias_;
    private String cardCountryCode_;

    public String getName() {
        return name_;
    }

    public void setName(String argName) {
        name_ = argName;
    }

    public String getPan() {
        return pan_;
    }

    public void setPan(String argPan) {
        pan_ = argPan;
    }

    public String getHash() {
        return hash_;
    }

    public void setHash(String argHash) {
        hash_ = argHash;
    }

    public String getToken() {
        return token_;
    }

    public void setToken(String argToken) {
        token_ = argToken;
    }

    public int getType() {
        return type_;
    }

    public void setType(int argType) {
        type_ = argType;
    }

    public int getCategory() {
        return category_;
    }

    public void setCategory(int argCategory) {
        category_ = argCategory;
    }

    public int getEntryMode() {
        return entryMode_;
    }

    public void setEntryMode(int argEntryMode) {
        entryMode_ = argEntryMode;
    }

    public String getExpiryMMYY() {
        return expiryMMYY_;
    }

    public void setExpiryMMYY(String argExpiryMMYY) {
        expiryMMYY_ = argExpiryMMYY;
    }

    public String getVaultCardToken() {
        return vaultCardToken_;
    }

    public void setVaultCardToken(String argVaultCardToken) {
        vaultCardToken_ = argVaultCardToken;
    }

    public String getCardHolderEmail() {
        return cardHolderEmail_;
    }

    public void setCardHolderEmail(String argCardHolderEmail) {
        cardHolderEmail_ = argCardHolderEmail;
    }

    public String getCustomerId() {
        return customerId_;
    }

    public void setCustomerId(String argCustomerId) {
        customerId_ = argCustomerId;
    }

    public String getTransactionReference() {
        return transactionReference_;
    }

    public void setTransactionReference(String argTransactionReference) {
        transactionReference_ = argTransactionReference;
    }

    public String getCardAlias() {
        return cardAlias_;
    }

    public void setCardAlias(String argCardAlias) {
        cardAlias_ = argCardAlias;
    }

    /** @return the first six digits of the card number, or null if it does not start with six digits */
    public String getCardBin() {
        return ((pan_ != null) && pan_.matches("\\d{6}.*")) ? pan_.substring(0, 6) : null;
    }

    /** @return the last four characters of the card number */
    public String getCardLast4() {
        return ((pan_ == null) || (pan_.length() < 4)) ? null : pan_.substring(pan_.length() - 4);
    }

    public String getCardCountryCode() {
        return cardCountryCode_;
    }
}
