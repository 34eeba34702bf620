package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.EPSWallet: a mobile wallet payment.

import java.math.BigDecimal;

public class EPSWallet {

    /** The wallet providers (a wallet tender's id is one of these names). */
    public enum WalletType {
        UNKNOWN, ALIPAY, WECHAT_PAY, PAYPAL
    }

    /** How the wallet account was captured. */
    public enum EntryMode {
        SCAN, KEYED
    }

    private WalletType walletType_;
    private EntryMode walletAccountEntryMode_;
    private String walletAccountId_;
    private String walletRequestId_;
    private String walletProviderOrderId_;
    private String walletAccountAlias_;
    private String foreignCurrencyCode_;
    private BigDecimal foreignCurrencyAmount_;
    private BigDecimal foreignCurrencyRate_;

    public WalletType getWalletType() {
        return walletType_;
    }

    public void setWalletType(WalletType argWalletType) {
        walletType_ = argWalletType;
    }

    public EntryMode getWalletAccountEntryMode() {
        return walletAccountEntryMode_;
    }

    public void setWalletAccountEntryMode(EntryMode argEntryMode) {
        walletAccountEntryMode_ = argEntryMode;
    }

    public String getWalletAccountId() {
        return walletAccountId_;
    }

    public void setWalletAccountId(String argWalletAccountId) {
        walletAccountId_ = argWalletAccountId;
    }

    public String getWalletRequestId() {
        return walletRequestId_;
    }

    public void setWalletRequestId(String argWalletRequestId) {
        walletRequestId_ = argWalletRequestId;
    }

    public String getWalletProviderOrderId() {
        return walletProviderOrderId_;
    }

    public void setWalletProviderOrderId(String argWalletProviderOrderId) {
        walletProviderOrderId_ = argWalletProviderOrderId;
    }

    public String getWalletAccountAlias() {
        return walletAccountAlias_;
    }

    public void setWalletAccountAlias(String argWalletAccountAlias) {
        walletAccountAlias_ = argWalletAccountAlias;
    }

    public String getForeignCurrencyCode() {
        return foreignCurrencyCode_;
    }

    public BigDecimal getForeignCurrencyAmount() {
        return foreignCurrencyAmount_;
    }

    public BigDecimal getForeignCurrencyRate() {
        return foreignCurrencyRate_;
    }
}
