package dtv.tenderauth.impl.ajb.response;

import dtv.tenderauth.IAccountInformation;
import dtv.tenderauth.IAuthRequest;

/**
 * {@link IAjbPrivateCreditApplicationResponse} for a duplicate response. The account information is
 * set on the response instead of being taken from the response itself.
 * 
 */
public class AjbPrivateCreditApplicationDuplicateResponse
       extends AjbPrivateCreditApplicationResponse {

   private IAccountInformation accountInformation_;

   /**
    * Creates a new instance of <code>AjbPrivateCreditApplicationDuplicateResponse</code>.
    * 
    * @param argRequest
    * @param argFields
    * @param argAuthorizationCode
    */
   public AjbPrivateCreditApplicationDuplicateResponse(final IAuthRequest argRequest,
         final String[] argFields, final String argAuthorizationCode) {
      super(argRequest, argFields, argAuthorizationCode);
   }

   /**
    * Gets the account information set on this response.
    * 
    * @return the account information set on this response
    */
   @Override
   public IAccountInformation getAccountInformation() {
      return accountInformation_;
   }

   /**
    * Sets the account information.
    * 
    * @param argAccountInformation
    */
   public void setAccountInformation(final IAccountInformation argAccountInformation) {
      accountInformation_ = argAccountInformation;
   }
}
