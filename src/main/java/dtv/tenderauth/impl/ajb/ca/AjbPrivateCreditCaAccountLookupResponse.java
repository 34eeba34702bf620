/*
 * Reads a CA private-credit account lookup reply from positional fields. Only the account number,
 * balance and open-to-buy come from the fields; every other accessor returns null. Raw action
 * codes 1 to 4 are moved into the lookup range by adding AC_ACCOUNT_LOOKUP_BASE, and isAvailable
 * and isBlocked test that adjusted code.
 */
package dtv.tenderauth.impl.ajb.ca;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.ajb.IAjbPrivateCreditAccountLookupResponse;
import dtv.tenderauth.impl.ajb.response.AbstractAjbResponse;

import java.math.BigDecimal;
import java.util.Date;

public class AjbPrivateCreditCaAccountLookupResponse extends AbstractAjbResponse implements
    IAjbPrivateCreditAccountLookupResponse {
  /**
   * Indices into the reply's field array, read through getField.
   */
  private static final int ACCT_NBR = 13;
  private static final int ACCOUNT_BALANCE = 16;
  private static final int OPEN_TO_BUY = 52;

  public AjbPrivateCreditCaAccountLookupResponse(IAuthRequest argRequest, String[] argFields,
      String argAuthorizationCode) {
    super(argRequest, argFields, argAuthorizationCode);
  }

  public BigDecimal getAccountBalance() {
    return toBigDecimal(getAccountBalanceString());
  }

  public String getAccountBalanceString() {
    return getField(ACCOUNT_BALANCE);
  }

  public String getAccountNumber() {
    return getField(ACCT_NBR);
  }

  @Override
  public int getActionCode() {
    int actionCode = super.getActionCode();
    // For example a raw code of 3 becomes 3 plus AC_ACCOUNT_LOOKUP_BASE; 0, negative codes and
    // codes of 5 or more are returned unchanged.
    if (actionCode > 0 && actionCode < 5) {
      actionCode = actionCode + AC_ACCOUNT_LOOKUP_BASE;
    }
    return actionCode;
  }

  /**
   * The name, address, limit and payment accessors from here on carry no data for this reply and
   * always return null.
   */
  public String getAddress1() {
    return null;
  }

  public String getAddress2() {
    return null;
  }

  public String getAddress3() {
    return null;
  }

  public String getAddress4() {
    return null;
  }

  public String getApartment() {
    return null;
  }

  public String getAuthorizedBuyer() {
    return null;
  }

  public String getCity() {
    return null;
  }

  public String getCountry() {
    return null;
  }

  public String getCounty() {
    return null;
  }

  public BigDecimal getCreditLimit() {
    return null;
  }

  @Override
  public String getFirstName() {
    return null;
  }

  public String getJointFirstName() {
    return null;
  }

  public String getJointLastName() {
    return null;
  }

  @Override
  public String getLastName() {
    return null;
  }

  public BigDecimal getLastPaymentAmount() {
    return null;
  }

  public Date getLastPaymentDate() {
    return null;
  }

  @Override
  public String getMiddleInitial() {
    return null;
  }

  public BigDecimal getMinimumPaymentDue() {
    return null;
  }

  public String getNeighborhood() {
    return null;
  }

  public BigDecimal getOpenToBuy() {
    return toBigDecimal(getOpenToBuyString());
  }

  public String getOpenToBuyString() {
    return getField(OPEN_TO_BUY);
  }

  public Date getPaymentDueDate() {
    return null;
  }

  public String getPostalCode() {
    return null;
  }

  public String getSocialSecurityNumber() {
    return null;
  }

  public String getState() {
    return null;
  }

  @Override
  public boolean isAvailable() {
    // Compares the adjusted code, so a raw code from 1 to 4 matches only constants in the shifted
    // lookup range.
    return AC_APPROVED == getActionCode();
  }

  public boolean isBlocked() {
    // Blocked means the adjusted code equals the lookup-private code.
    return AC_ACCOUNT_LOOKUP_PRIVATE == getActionCode();
  }

}
