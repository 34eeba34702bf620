package dtv.tenderauth.impl.ajb.response;

import dtv.tenderauth.IAuthRequest;

/**
 * Response class for the Debit transaction.
 * 
 */
public class AjbDebitResponse extends AjbCreditResponse {
   /**
    * Creates a new instance of AjbDebitResponse
    */
   public AjbDebitResponse(IAuthRequest argRequest, String[] argFields, String argAuthorizationCode) {
      super(argRequest, argFields, argAuthorizationCode);
   }
}
