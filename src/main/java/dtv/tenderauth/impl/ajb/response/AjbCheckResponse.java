/*
 * Exposes check values from an AJB check authorization reply by reading fixed positions of its
 * split fields; construction and field access come from the superclass.
 */
package dtv.tenderauth.impl.ajb.response;

import dtv.tenderauth.IAuthRequest;

/**
 * Response class for the Check transaction.
 * 
 */
public class AjbCheckResponse extends AbstractAjbAuthResponse {

   /**
    * Positions in the response's field array, read through the inherited getField.
    */
   private static final int MICR_KEYED = 13;
   private static final int CHECK_NBR = 14;
   private static final int MICR_TOAD = 15;

   /**
    * Creates a new instance of AjbCheckResponse
    */
   public AjbCheckResponse(IAuthRequest argRequest, String[] argFields, String argAuthorizationCode) {
      super(argRequest, argFields, argAuthorizationCode);
   }

   public String getCheckNumber() {
      return getField(CHECK_NBR);
   }

   public String getMicrKeyed() {
      return getField(MICR_KEYED);
   }

   public String getMicrToad() {
      return getField(MICR_TOAD);
   }

}
