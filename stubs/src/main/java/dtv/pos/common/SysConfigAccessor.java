package dtv.pos.common;
// Stand-in for the POS host's system config accessor dtv.pos.common.SysConfigAccessor (settings the module reads).
// Each setting is a system property, default false:
//   dtv.config.SavePaymentCardsForFutureUseEnabled, dtv.config.EnablePaymentDeviceScan,
//   dtv.config.AllowGiftCardOrEVoucherScan, dtv.config.SuppressEftLinkSignatureVerifyPrompt

/** Injectable access to the register's system configuration flags. */
public class SysConfigAccessor {

    /** @return true if customers' payment cards may be saved (vaulted) for later use */
    public boolean isSavePaymentCardsForFutureUseEnabled() {
        return Boolean.getBoolean("dtv.config.SavePaymentCardsForFutureUseEnabled");
    }

    /** @return the tender whose auth method names the EFTLink hosts (dtv.config.EftLinkTenderId, default CREDIT_CARD) */
    public String getEftLinkTenderId() {
        return System.getProperty("dtv.config.EftLinkTenderId", "CREDIT_CARD");
    }

    /** @return true if the operator scans the payment device (PED) to use */
    public boolean getEnablePaymentDeviceScan() {
        return Boolean.getBoolean("dtv.config.EnablePaymentDeviceScan");
    }

    /** @return true if gift card / e-voucher numbers may be scanned */
    public boolean allowGiftCardOrEVoucherScan() {
        return Boolean.getBoolean("dtv.config.AllowGiftCardOrEVoucherScan");
    }

    /** @return true if the POS does not ask the operator to verify an EFTLink signature */
    public boolean suppressEftLinkSignatureVerifyPrompt() {
        return Boolean.getBoolean("dtv.config.SuppressEftLinkSignatureVerifyPrompt");
    }
}
