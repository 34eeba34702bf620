/*
 * Answers a private credit application. The reply fields supply only the action code, account
 * number, approved amount and pending request id. Customer, address and ID details come from the
 * application model of the initial application request, and several request details come from that
 * request itself. The constructor resolves the initial request, following a status request back to
 * its initial request, and caches both the request and its model. On approval it then builds a
 * translated message with the approved amount and account number. The class serves as its own
 * IAccountInformation: balances and payments are fixed, credit limit and open-to-buy both equal
 * the approved amount, and availability follows isSuccess.
 */
package dtv.tenderauth.impl.ajb.response;

import dtv.i18n.FormattableFactory;
import dtv.i18n.FormatterType;
import dtv.i18n.IFormattable;
import dtv.pos.customer.credit.model.PrivateCreditApplicationModel;
import dtv.tenderauth.IAccountInformation;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.ajb.request.AjbPrivateCreditApplicationRequest;
import dtv.tenderauth.impl.ajb.request.AjbPrivateCreditApplicationStatusRequest;
import dtv.tenderauth.impl.ajb.request.IAjbPrivateCreditApplicationRequest;
import dtv.util.NumberUtils;
import dtv.util.StringUtils;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Contains the fields returned as a response to a Private Credit Application.
 * <p>
 * Customer and address data are taken from the application model of the initial application
 * request.
 * <p>
 * <b>Field #21</b> contains the approved amount.
 * <p>
 * <b>Field #25</b> contains the pending request ID, unless the request is a status request, in
 * which case the status request's pending request ID is used.
 */
public class AjbPrivateCreditApplicationResponse
      extends AbstractAjbResponse implements IAjbPrivateCreditApplicationResponse,
                                             IAccountInformation {
   /**
    * Used only to log parse failures in getApprovedAmount.
    */
   private static final Logger logger_ = LogManager.getLogger(AjbPrivateCreditApplicationResponse.class);
   private static final FormattableFactory FF = FormattableFactory.getInstance();

   // response field tags
   public static final int APP_ACTION_CODE = 10;
   /**
    * Positions in the field array; APP_ACTION_CODE above is public and holds the unshifted code
    * returned by getActionCodeString.
    */
   private static final int ACCOUNT_NUMBER = 20;
   private static final int APPROVED_AMOUNT = 21;
   private static final int PENDING_REQUEST_ID = 25;

   /**
    * Both are set once in the constructor and dereferenced without null checks by the delegating
    * getters, so a missing model or initial request would throw NullPointerException there.
    */
   private final PrivateCreditApplicationModel app_;
   private final AjbPrivateCreditApplicationRequest initialReq_;

   /**
    * Constructs a new instance.
    * 
    * @param argRequest attached request
    * @param argFields response fields
    * @param argAuthorizationCode authorization code
    */
   public AjbPrivateCreditApplicationResponse(final IAuthRequest argRequest, final String[] argFields,
         final String argAuthorizationCode) {
      super(argRequest, argFields, argAuthorizationCode);
      // Runs after super so that getRequest is available. getAppModel resolves the initial request
      // itself rather than reading initialReq_, which is still unassigned at this point.
      app_ = getAppModel();
      initialReq_ = getInitialAppRequest();
      // These are virtual calls made from the constructor, so a subclass override of
      // getActionCode, getApprovedAmount or getAccountNumber runs before that subclass's own
      // fields are assigned. The comparison uses the shifted code, and an empty amount field
      // yields a null amount here.
      if (getActionCode() == AC_APPROVED) {
         IFormattable approvedAmount = FF.getSimpleFormattable(getApprovedAmount(),
               FormatterType.MONEY);
         IFormattable acctNumber = FF.getLiteral(getAccountNumber());
         IFormattable message = FF.getTranslatable("_ajbPrivateCreditApproved",
               new IFormattable[]{ approvedAmount, acctNumber });
         setMessage(message);
      }
   }

   public BigDecimal getAccountBalance() {
      return NumberUtils.ZERO;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public IAccountInformation getAccountInformation() {
      // The response itself supplies the account view, mixing reply fields with data from the
      // application model.
      return this;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getAccountNumber() {
      return getField(ACCOUNT_NUMBER);
   }

   public String getAccountType() {
      return app_.getAccountType();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getActionCode() {
      int actionCode = super.getActionCode();

      // Codes 1 through 6 are shifted by AC_APPLICATION_BASE. For example 3 becomes
      // AC_APPLICATION_BASE + 3, while 0, negatives and 7 or more are returned unchanged.
      if (0 < actionCode && actionCode <= 6) {
         actionCode += AC_APPLICATION_BASE;
      }

      return actionCode;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getActionCodeString() {
      // Returns the raw field, so it can differ from getActionCode, which applies the shift.
      return getField(APP_ACTION_CODE);
   }

   public String getAddress1() {
      return app_.getAddress1();
   }

   public String getAddress2() {
      return app_.getAddress2();
   }

   public String getAddress3() {
      return app_.getAddress3();
   }

   public String getAddress4() {
      return app_.getAddress4();
   }

   public BigDecimal getAnnualHouseholdIncome() {
      return app_.getAnnualHouseholdIncome();
   }

   public String getApartment() {
      return app_.getApartment();
   }

   public IAjbPrivateCreditApplicationRequest getAppReq() {
      // Throws ClassCastException if the attached request is not an
      // IAjbPrivateCreditApplicationRequest.
      return (IAjbPrivateCreditApplicationRequest) this.getRequest();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public BigDecimal getApprovedAmount() {
      String amount = getApprovedAmountString();

      // An empty amount string returns null without attempting to parse it.
      if (StringUtils.isEmpty(amount)) {
         return null;
      }

      try {
         // Parsed with the inherited moneyFormat_; any exception is logged and null is returned
         // below.
         return NumberUtils.toBigDecimal(amount, moneyFormat_);
      } catch (Exception ex) {
         logger_.error("CAUGHT EXCEPTION", ex);
      }

      return null;
   }

   public String getApprovedAmountString() {
      return getField(APPROVED_AMOUNT);
   }

   public String getAuthorizedBuyer() {
      // Always empty here, although the buyer's first and last names are available from the
      // initial request.
      return "";
   }

   public String getAuthorizedBuyerFirstName() {
      return initialReq_.getAuthorizedBuyerFirstName();
   }

   public String getAuthorizedBuyerLastName() {
      return initialReq_.getAuthorizedBuyerLastName();
   }

   public Date getBirthday() {
      return app_.getDateOfBirth();
   }

   public Date getBusinessDate() {
      return initialReq_.getBusinessDate();
   }

   public String getCity() {
      return app_.getCity();
   }

   public String getCountry() {
      return app_.getCountry();
   }

   public String getCounty() {
      return null;
   }

   public BigDecimal getCreditLimit() {
      // For this transaction, credit limit == approved amount.
      return getApprovedAmount();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getFirstName() {
      return app_.getFirstName();
   }

   public String getInsurancePlanId() {
      return initialReq_.getInsurancePlanId();
   }

   public String getJointFirstName() {
      return app_.getJointFirstName();
   }

   public String getJointLastName() {
      return app_.getJointLastName();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getLastName() {
      return app_.getLastName();
   }

   public BigDecimal getLastPaymentAmount() {
      return NumberUtils.ZERO;
   }

   public Date getLastPaymentDate() {
      return null;
   }

   public String getM10() {
      return initialReq_.getM10();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getMiddleInitial() {
      return app_.getMiddleName();
   }

   public BigDecimal getMinimumPaymentDue() {
      return NumberUtils.ZERO;
   }

   public String getNeighborhood() {
      return null;
   }

   public BigDecimal getNetChargeAmount() {
      return initialReq_.getNetChargeAmount();
   }

   public BigDecimal getOpenToBuy() {
      // Like getCreditLimit, this is null whenever the approved amount is missing or unparsable.
      return getApprovedAmount();
   }

   public String getOperatorEmployeeId() {
      return initialReq_.getOperatorEmployeeId();
   }

   public Date getPaymentDueDate() {
      return null;
   }

   public String getPendingRequestId() {
      // if the original request was a status request, then use its pending request id.
      IAuthRequest origRequest = this.getRequest();
      if (origRequest instanceof AjbPrivateCreditApplicationStatusRequest) {
         return ((AjbPrivateCreditApplicationStatusRequest) origRequest).getPendingRequestId();
      } else {
         // For an initial request, the id comes from this reply's own field.
         return getField(PENDING_REQUEST_ID);
      }
   }

   public String getPostalCode() {
      return app_.getPostalCode();
   }

   public String getPrimaryIdNumber() {
      return app_.getPrimaryIdNumber();
   }

   public String getPrimaryIdState() {
      return app_.getPrimaryIdState();
   }

   public String getPrimaryIdType() {
      return app_.getPrimaryIdType();
   }

   public String getPrimaryIdTypeDescription() {
      return app_.getPrimaryIdTypeDescription();
   }

   public String getR10() {
      return initialReq_.getR10();
   }

   public long getRetailLocNumber() {
      return initialReq_.getRetailLocNumber();
   }

   public String getSecondaryIdNumber() {
      return app_.getSecondaryIdNumber();
   }

   public String getSecondaryIdType() {
      return app_.getSecondaryIdType();
   }

   public String getSocialSecurityNumber() {
      return app_.getSocialSecurityNumber();
   }

   public String getState() {
      return app_.getState();
   }

   public String getTelephone1() {
      return app_.getHomePhoneNumber();
   }

   public String getTelephone2() {
      return app_.getWorkPhoneNumber();
   }

   /**
    * These two are empty strings here, whereas the account lookup response returns null for the
    * same getters.
    */
   public String getTelephone3() {
      return "";
   }

   public String getTelephone4() {
      return "";
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isAvailable() {
      // isAvailable and isBlocked are exact opposites and depend only on isSuccess, not on the
      // action code.
      return this.isSuccess();
   }

   public boolean isBlocked() {
      return !this.isSuccess();
   }

   /**
    * For the response, get a reference to the original application.
    */
   private PrivateCreditApplicationModel getAppModel() {
      // Resolves the initial request again on every call instead of using the cached initialReq_.
      return getInitialAppRequest().getApplicationModel();
   }

   /**
    * Determines the initial application request, depending on whether it is a status request or an
    * initial request.
    */
   private AjbPrivateCreditApplicationRequest getInitialAppRequest() {
      IAjbPrivateCreditApplicationRequest req = this.getAppReq();
      // A status request is followed only one step back to its initial request. The final cast
      // throws ClassCastException if the result is not an AjbPrivateCreditApplicationRequest.
      if (req instanceof AjbPrivateCreditApplicationStatusRequest) {
         req = ((AjbPrivateCreditApplicationStatusRequest) req).getInitialRequest();
      }
      return (AjbPrivateCreditApplicationRequest) req;
   }
}
