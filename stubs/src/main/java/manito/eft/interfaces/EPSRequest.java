package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.EPSRequest: a card service request.

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The action and its qualifier are numbers; the configuration names them by the names of the constants below
 * (read with reflection).
 */
public class EPSRequest {

    /** Action: take a payment (card, wallet, gift card, pay-by-link). */
    public static final int PAYMENT = 1;
    /** Action: refund to a card. */
    public static final int REFUND = 2;
    /** Action: reverse an earlier transaction. */
    public static final int VOID = 3;
    /** Action: activate (issue) a gift card with a value. */
    public static final int GIFT_ACTIVATE = 4;
    /** Action: add value to a gift card. */
    public static final int GIFT_TOPUP = 5;
    /** Action: tell the balance of a gift card. */
    public static final int BALANCE_ENQUIRY = 6;
    /** Action: top up a phone or service account, paid with card or cash. */
    public static final int TOP_UP = 7;
    /** Action: pay a bill, paid with card or cash. */
    public static final int BILL_PAYMENT = 8;

    /** Qualifier: the card is a gift card. */
    public static final int GIFT_CARD = 2;

    private int action_;
    private int actionQualifier_;
    private BigDecimal value_;
    private String currency_;
    private String storeID_;
    private String pedId_;
    private boolean customerNotPresent_;
    private long transactionNumber_;
    private String paymentProviderName_;
    private String disableCashback_;
    private EPSCard card_;
    private EPSCheque cheque_;
    private EPSWallet wallet_;
    private EPSPayByLink payByLink_;
    private EPSOriginalTransaction originalTransaction_;
    private List<EPSProduct> products_;

    public int getAction() {
        return action_;
    }

    public void setAction(int argAction) {
        action_ = argAction;
    }

    public int getActionQualifier() {
        return actionQualifier_;
    }

    public void setActionQualifier(int argActionQualifier) {
        actionQualifier_ = argActionQualifier;
    }

    public BigDecimal getValue() {
        return value_;
    }

    public void setValue(BigDecimal argValue) {
        value_ = argValue;
    }

    public String getCurrency() {
        return currency_;
    }

    public void setCurrency(String argCurrency) {
        currency_ = argCurrency;
    }

    public void setStoreID(String argStoreID) {
        storeID_ = argStoreID;
    }

    public String getPEDid() {
        return pedId_;
    }

    public void setPEDid(String argPedId) {
        pedId_ = argPedId;
    }

    public boolean isCustomerNotPresent() {
        return customerNotPresent_;
    }

    public void setCustomerNotPresent(boolean argCustomerNotPresent) {
        customerNotPresent_ = argCustomerNotPresent;
    }

    public void setTransactionNumber(long argTransactionNumber) {
        transactionNumber_ = argTransactionNumber;
    }

    public void setPaymentProviderName(String argPaymentProviderName) {
        paymentProviderName_ = argPaymentProviderName;
    }

    public void setDisableCashback(String argDisableCashback) {
        disableCashback_ = argDisableCashback;
    }

    public EPSCard getCard() {
        return card_;
    }

    public void setCard(EPSCard argCard) {
        card_ = argCard;
    }

    public void setCheque(EPSCheque argCheque) {
        cheque_ = argCheque;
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

    public EPSOriginalTransaction getOriginalTransaction() {
        return originalTransaction_;
    }

    public void setOriginalTransaction(EPSOriginalTransaction argOriginalTransaction) {
        originalTransaction_ = argOriginalTransaction;
    }

    public void addProduct(EPSProduct argProduct) {
        if (products_ == null) {
            products_ = new ArrayList<>();
        }
        products_.add(argProduct);
    }
}
