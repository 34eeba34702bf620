/*
 * Declares an accounts-receivable authorization request as paired getters and setters over
 * account, amount, currency, PIN, card-input and prior-transaction data, on top of the general
 * auth request.
 */
package dtv.tenderauth.impl.isd.accountsreceivable;

import dtv.hardware.events.IAccountInputEvent;
import dtv.tenderauth.IAuthRequest;

import java.math.BigDecimal;

public interface IAccountsReceivableAuthRequest extends IAuthRequest {
    public String getAccountId();

    
    /**
     * Redeclared from IAuthRequest; EftLinkResponse reads this amount's sign to set the sign of
     * the approved amount.
     */
    public BigDecimal getAmount();

    
    public String getCurrencyId();

    
    public boolean getIgnoreFailure();

    
    public IAccountInputEvent<?> getInputEvent();

    
    public String getPIN();

    
    public String getPreviousTransaction();

    
    public long getTransactionSequence();

    
    public void setAccountId(String argAccountId);

    
    public void setAmount(BigDecimal argAmount);

    
    public void setCurrencyId(String argCurrencyId);

    
    public void setIgnoreFailure(boolean argIgnoreFailure);

    
    public void setInputEvent(IAccountInputEvent<?> argInputEvent);

    
    public void setPIN(String argPIN);

    
    public void setPreviousTransaction(String argPreviousTransaction);

    
    public void setTransactionSequence(long argTransactionSequence);
}
