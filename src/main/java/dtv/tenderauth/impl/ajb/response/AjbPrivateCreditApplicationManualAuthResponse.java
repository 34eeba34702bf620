package dtv.tenderauth.impl.ajb.response;

import dtv.i18n.FormattableFactory;
import dtv.i18n.FormatterType;
import dtv.i18n.IFormattable;
import dtv.tenderauth.impl.ajb.request.AjbPrivateCreditApplicationRequest;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * A private credit application response for manually authorized transactions.
 * 
 * @see AjbPrivateCreditApplicationResponse
 */
public class AjbPrivateCreditApplicationManualAuthResponse
      extends AjbPrivateCreditApplicationResponse {
   private final String responseCode_;
   private final BigDecimal amount_;

   /**
    * Constructs an empty string array of length <code>len</code>.
    */
   private static String[] getEmptyStringArray(int len) {
      // Fills every slot with "" so that any field read from this array is empty, never null.
      String[] r = new String[len];
      Arrays.fill(r, "");
      return r;
   }

   /**
    * Constructs a new instance, with the amount and authorization code manually set.
    * 
    * @param argRequest
    * @param argAmount
    * @param argAuthorizationCode
    * @param argAdjudicationCode
    */
   public AjbPrivateCreditApplicationManualAuthResponse(
         AjbPrivateCreditApplicationRequest argRequest, final BigDecimal argAmount,
         String argAuthorizationCode, String argAdjudicationCode) {
      // Pass in a 128-element array of empty fields.
      super(argRequest, getEmptyStringArray(128), argAuthorizationCode);
      // The superclass constructor has already finished, and while it ran this field and amount_
      // were still null. The amount in the approval message it built was therefore null.
      responseCode_ = argAdjudicationCode;
      // Sets success regardless of what the superclass derived from the blank fields. The
      // inherited isAvailable and isBlocked both depend on isSuccess.
      super.setSuccess(true);
      amount_ = argAmount;
      // the approval message built by the superclass had no amount yet
      setMessage(FormattableFactory.getInstance().getTranslatable("_ajbPrivateCreditApproved", new IFormattable[] {
            FormattableFactory.getInstance().getSimpleFormattable(argAmount, FormatterType.MONEY), IFormattable.EMPTY}));
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getAccountNumber() {
      // Always empty, which matches the EMPTY account argument in the message rebuilt by the
      // constructor.
      return "";
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getActionCode() {
      // Always return 0.
      return AC_APPROVED;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getActionCodeString() {
      // just return a string version of an int.
      return String.valueOf(AC_APPROVED);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public BigDecimal getAmount() {
      return amount_;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public BigDecimal getApprovedAmount() {
      return amount_;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getResponseCode() {
      return responseCode_;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getStoreNumber() {
      // This cast always holds, because the constructor accepts only an
      // AjbPrivateCreditApplicationRequest.
      return ((AjbPrivateCreditApplicationRequest) getRequest()).getStoreNumber();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getTerminalNumber() {
      return ((AjbPrivateCreditApplicationRequest) getRequest()).getTerminalNumber();
   }
}
