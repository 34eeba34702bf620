/*
 * Three setters, those of the account id, the amount and the transaction sequence, store the value
 * and also write it into the matching Xpay request field, so the request that is sent carries the
 * last value set. The other setters only store values for callers to read back through the
 * getters. The line's tender is withheld from the base by the getTender override.
 */
package dtv.tenderauth.impl.isd.accountsreceivable;

import dtv.hardware.events.IAccountInputEvent;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.impl.xpay.AbstractXpayAuthRequest;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;

import java.math.BigDecimal;

/**
 * An accounts-receivable request (the void of an AR payment, or a reverse) sent as an Xpay request: the account
 * goes in the accountNumber field, the amount in amount, the transaction sequence in transactionID; the other
 * members are kept for the callers.
 */
public class AccountsReceivableAuthRequest extends AbstractXpayAuthRequest implements IAccountsReceivableAuthRequest {

    /**
     * Of these members, only accountId_ and transactionSequence_ are mirrored into request fields,
     * by their setters; the rest are only returned by their getters.
     */
    private String accountId_;
    private String currencyId_;
    private boolean ignoreFailure_;
    private IAccountInputEvent<?> inputEvent_;
    private String pin_;
    private String previousTransaction_;
    private long transactionSequence_;

    /**
     * Passes null as the base's third argument; this class writes none of its request fields here,
     * so accountNumber, amount and transactionID are only set when their setters are called.
     */
    public AccountsReceivableAuthRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem) {
        super(argType, argLineItem, null);
    }

    @Override
    public String getAccountId() {
        return accountId_;
    }

    @Override
    public String getCurrencyId() {
        return currencyId_;
    }

    @Override
    public boolean getIgnoreFailure() {
        return ignoreFailure_;
    }

    @Override
    public IAccountInputEvent<?> getInputEvent() {
        return inputEvent_;
    }

    @Override
    public String getPIN() {
        return pin_;
    }

    @Override
    public String getPreviousTransaction() {
        return previousTransaction_;
    }

    @Override
    public long getTransactionSequence() {
        return transactionSequence_;
    }

    @Override
    public void setAccountId(String argAccountId) {
        accountId_ = argAccountId;
        // The stored id and the accountNumber field are set in the same call; a null id is passed
        // to the field as it is.
        setRequestField("accountNumber", argAccountId);
    }

    @Override
    public void setAmount(BigDecimal argAmount) {
        super.setAmount(argAmount);
        // The field gets the absolute value in the inherited money format, so a refund of -12.50
        // is sent as the formatting of 12.50 and the field carries no sign; a null amount sets the
        // field to null instead of formatting.
        setRequestField("amount", (argAmount == null) ? null : moneyFormat_.format(argAmount.abs()));
    }

    @Override
    public void setCurrencyId(String argCurrencyId) {
        currencyId_ = argCurrencyId;
    }

    @Override
    public void setIgnoreFailure(boolean argIgnoreFailure) {
        ignoreFailure_ = argIgnoreFailure;
    }

    @Override
    public void setInputEvent(IAccountInputEvent<?> argInputEvent) {
        inputEvent_ = argInputEvent;
    }

    @Override
    public void setPIN(String argPIN) {
        pin_ = argPIN;
    }

    @Override
    public void setPreviousTransaction(String argPreviousTransaction) {
        previousTransaction_ = argPreviousTransaction;
    }

    @Override
    public void setTransactionSequence(long argTransactionSequence) {
        transactionSequence_ = argTransactionSequence;
        // Sent as plain decimal text with no padding, e.g. 4017 becomes "4017".
        setRequestField("transactionID", Long.toString(argTransactionSequence));
    }

    /** @return <code>null</code>: an AR line pays no tender */
    @Override
    protected ITender getTender(IAuthorizableLineItem argLineItem) {
        return null;
    }
}
