package dtv.pos.tender.voucher;
// Stand-in for the POS host's voucher balance holder dtv.pos.tender.voucher.VoucherBalanceInfo (members the module calls).

import dtv.pos.framework.systemcycle.TransDateProvider;
import dtv.util.crypto.EncString;

import java.math.BigDecimal;
import java.util.Date;

/** The result of a voucher (gift card) balance enquiry, dated with the transaction date. */
public class VoucherBalanceInfo {

    private final Date date_;
    private BigDecimal balance_;
    private String authCode_;
    private EncString serialNumber_;
    private boolean receiptRequired_ = true;

    /** @param argTransDateProvider gives the date of the enquiry */
    public VoucherBalanceInfo(TransDateProvider argTransDateProvider) {
        date_ = (argTransDateProvider == null) ? new Date() : argTransDateProvider.getDate();
    }

    public void setBalance(BigDecimal argBalance) {
        balance_ = argBalance;
    }

    public void setAuthCode(String argAuthCode) {
        authCode_ = argAuthCode;
    }

    public void setSerialNumber(EncString argSerialNumber) {
        serialNumber_ = argSerialNumber;
    }

    /** @param argReceiptRequired false if no balance receipt is to be printed */
    public void setReceiptRequired(boolean argReceiptRequired) {
        receiptRequired_ = argReceiptRequired;
    }

    /** Shows the balance, auth code, date and receipt flag; never the card number. */
    @Override
    public String toString() {
        return "VoucherBalanceInfo[balance=" + balance_ + ", authCode=" + authCode_ + ", date=" + date_
                + ", serialNumber=" + ((serialNumber_ == null) ? "none" : "set") + ", receiptRequired="
                + receiptRequired_ + "]";
    }
}
