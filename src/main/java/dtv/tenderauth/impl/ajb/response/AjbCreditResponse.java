package dtv.tenderauth.impl.ajb.response;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.ICreditAuthResponse;
import dtv.tenderauth.impl.ajb.request.AjbCreditRequest;

/**
 * Response class for the Credit transaction.
 * 
 */
public class AjbCreditResponse extends AbstractAjbAuthResponse implements ICreditAuthResponse {

   private static final int ACCOUNT_NBR = 13;
   private static final int EXP_DATE = 14;
   private static final int TRACK2 = 15;
   private static final int VERIFICATION_RESPONSE = 21;
   private static final int PS2000 = 44;

   /**
    * Creates a new instance of AjbCreditResponse
    */
   public AjbCreditResponse(IAuthRequest argRequest, String[] argFields, String argAuthorizationCode) {
      super(argRequest, argFields, argAuthorizationCode);
   }

   /**
    * Returns the account number.
    */
   public String getAccountNumber() {
      return getField(ACCOUNT_NBR);
   }

   /**
    * Returns the expiration date string.
    */
   public String getExpirationDateString() {
      return getField(EXP_DATE);
   }

   /**
    * Returns the POS data code
    */
   @Override
   public String getPosDataCode() {
      // Always null, because this response has no field for the POS data code.
      return null;
   }

   /**
    * Returns the PS 2000 data
    */
   @Override
   public String getPs2000() {
      return getField(PS2000);
   }

   public String getTrack2() {
      return getField(TRACK2);
   }

   public String getVerificationResponse() {
      return getField(VERIFICATION_RESPONSE);
   }

   /**
    * Overridden to add CV2 re-try logic for AJB.
    */
   @Override
   public boolean isReenteringCID() {
      String verification = getVerificationResponse();
      // The request must be an AjbCreditRequest, or this cast throws ClassCastException. The cast
      // runs on every call, not only on declines.
      AjbCreditRequest request = (AjbCreditRequest) getRequest();

      // CID re-entry is offered only when all three conditions hold: the code is a decline, the
      // verification field equals "CvvResp-N" in any letter case, and the request allows the
      // retry.
      if (getActionCode() == AC_DECLINED
            && verification.equalsIgnoreCase("CvvResp-N") && request.isCidRetryAllowed()) {
         return true;
      }

      return false;
   }

}
