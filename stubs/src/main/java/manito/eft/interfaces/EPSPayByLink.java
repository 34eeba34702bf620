package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.EPSPayByLink: a payment link asked for and made.

public class EPSPayByLink {

    private String shopperReference_;
    private String amountValue_;
    private String amountCurrency_;
    private String url_;
    private String expiresAt_;
    private String reference_;

    public String getShopperReference() {
        return shopperReference_;
    }

    public void setShopperReference(String argShopperReference) {
        shopperReference_ = argShopperReference;
    }

    public void setAmountValue(String argAmountValue) {
        amountValue_ = argAmountValue;
    }

    public void setAmountCurrency(String argAmountCurrency) {
        amountCurrency_ = argAmountCurrency;
    }

    public String getUrl() {
        return url_;
    }

    public void setUrl(String argUrl) {
        url_ = argUrl;
    }

    public String getExpiresAt() {
        return expiresAt_;
    }

    public void setExpiresAt(String argExpiresAt) {
        expiresAt_ = argExpiresAt;
    }

    public String getReference() {
        return reference_;
    }

    public void setReference(String argReference) {
        reference_ = argReference;
    }
}
