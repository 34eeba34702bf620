/*
 * Reads a private credit account lookup reply from its field array: customer name, address,
 * phones, account number, balances, payment amounts and dates. Money strings are parsed with the
 * inherited toBigDecimal and dates with toDate, and the raw strings are also available through the
 * matching String getters. The superclass action code is shifted into a lookup range for values 1
 * through 4, and isAvailable and isBlocked test that shifted code. Address, phone and location
 * parts with no position in the reply return null.
 */
package dtv.tenderauth.impl.ajb.response;

import dtv.i18n.FormattableFactory;
import dtv.i18n.FormatterType;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.ajb.IAjbPrivateCreditAccountLookupResponse;

import java.math.BigDecimal;
import java.util.Date;

/**
 * AJB Private Credit Account Lookup Response.
 * 
 */
public class AjbPrivateCreditAccountLookupResponse extends AbstractAjbResponse
      implements
         IAjbPrivateCreditAccountLookupResponse {
   /**
    * Shared factory used only to format the two phone fields for display.
    */
   private static final FormattableFactory FF = FormattableFactory.getInstance();

   // =================================== //
   // FIELDS RECEIVED IN THE RESPONSE.
   // =================================== //
   private static final int SSN = 12;
   /**
    * These and SSN above are positions in the field array; the gaps between them are positions
    * this class does not read.
    */
   private static final int ACCT_NBR = 13;
   private static final int POSTAL_CODE = 14;
   private static final int FIRST_NAME = 17;
   private static final int MIDDLE_INITIAL = 18;
   private static final int LAST_NAME = 19;
   private static final int ADDRESS1 = 21;
   private static final int ADDRESS2 = 22;
   private static final int CITY = 23;
   private static final int STATE = 24;
   private static final int HOME_PHONE = 26;
   private static final int BUSINESS_PHONE = 27;
   private static final int OPEN_TO_BUY = 30;
   private static final int ACCOUNT_BALANCE = 31;
   private static final int CREDIT_LIMIT = 32;
   private static final int MINIMUM_PAYMENT_DUE = 34;
   private static final int PAYMENT_DUE_DATE = 35;
   private static final int LAST_PAYMENT_AMOUNT = 36;
   private static final int LAST_PAYMENT_DATE = 37;
   private static final int JOINT_FIRST_NAME = 41;
   private static final int JOINT_LAST_NAME = 42;
   private static final int AUTHORIZED_BUYER = 54;
   // =================================== //

   /**
    * Constructs a new instance.
    * 
    * @param argRequest attached request
    * @param argFields response fields
    * @param argAuthorizationCode authorization code
    */
   public AjbPrivateCreditAccountLookupResponse(final IAuthRequest argRequest, final String[] argFields,
         final String argAuthorizationCode) {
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
      int code = super.getActionCode();

      // Only codes 1 through 4 are shifted. For example 2 becomes AC_ACCOUNT_LOOKUP_BASE + 2,
      // while 0, negatives and 5 or more pass through unchanged.
      if (code > 0 && code < 5) {
         code = code + AC_ACCOUNT_LOOKUP_BASE;      // offset
      }
      return code;
   }

   public String getAddress1() {
      return getField(ADDRESS1);
   }

   public String getAddress2() {
      return getField(ADDRESS2);
   }

   /**
    * The reply has no position for this part, so it is null here and in the similar getters below;
    * callers must handle null.
    */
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
      return getField(AUTHORIZED_BUYER);
   }

   public String getCity() {
      return getField(CITY);
   }

   public String getCountry() {
      return null;
   }

   public String getCounty() {
      return null;
   }

   public BigDecimal getCreditLimit() {
      return toBigDecimal(getCreditLimitString());
   }

   public String getCreditLimitString() {
      return getField(CREDIT_LIMIT);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getFirstName() {
      return getField(FIRST_NAME);
   }

   public String getJointFirstName() {
      return getField(JOINT_FIRST_NAME);
   }

   public String getJointLastName() {
      return getField(JOINT_LAST_NAME);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getLastName() {
      return getField(LAST_NAME);
   }

   public BigDecimal getLastPaymentAmount() {
      return toBigDecimal(getLastPaymentAmountString());
   }

   public String getLastPaymentAmountString() {
      return getField(LAST_PAYMENT_AMOUNT);
   }

   public Date getLastPaymentDate() {
      // Parsed with the inherited toDate; its accepted format and failure result are set by the
      // superclass.
      return toDate(getLastPaymentDateString());
   }

   public String getLastPaymentDateString() {
      return getField(LAST_PAYMENT_DATE);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getMiddleInitial() {
      return getField(MIDDLE_INITIAL);
   }

   public BigDecimal getMinimumPaymentDue() {
      return toBigDecimal(getMinimumPaymentDueString());
   }

   public String getMinimumPaymentDueString() {
      return getField(MINIMUM_PAYMENT_DUE);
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
      return toDate(getPaymentDueDateString());
   }

   public String getPaymentDueDateString() {
      return getField(PAYMENT_DUE_DATE);
   }

   public String getPostalCode() {
      return getField(POSTAL_CODE);
   }

   public String getSocialSecurityNumber() {
      return getField(SSN);
   }

   public String getState() {
      return getField(STATE);
   }

   public String getTelephone1() {
      // Formats the raw home phone with the PHONE formatter and renders it for the VIEW context,
      // so the caller gets display text rather than the field as received.
      String rawPhone = getField(HOME_PHONE);
      IFormattable phone = FF.getSimpleFormattable(rawPhone, FormatterType.PHONE);
      return phone.toString(OutputContextType.VIEW);
   }

   public String getTelephone2() {
      // Same formatting as getTelephone1, applied to the business phone position.
      String rawPhone = getField(BUSINESS_PHONE);
      IFormattable phone = FF.getSimpleFormattable(rawPhone, FormatterType.PHONE);
      return phone.toString(OutputContextType.VIEW);
   }

   public String getTelephone3() {
      return null;
   }

   public String getTelephone4() {
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isAvailable() {
      // Calls this class's getActionCode, so it compares the shifted code rather than the raw one.
      return (AC_APPROVED == getActionCode());
   }

   public boolean isBlocked() {
      // True only when the shifted action code equals AC_ACCOUNT_LOOKUP_PRIVATE.
      return (AC_ACCOUNT_LOOKUP_PRIVATE == getActionCode());
   }
}
