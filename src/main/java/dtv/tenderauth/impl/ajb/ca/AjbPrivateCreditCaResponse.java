/*
 * Response built from returned private-credit fields that keeps the parent's constructor handling
 * but disables its action-code evaluation step.
 */
package dtv.tenderauth.impl.ajb.ca;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditResponse;

@SuppressWarnings("deprecation")
public class AjbPrivateCreditCaResponse extends AjbPrivateCreditResponse {

   public AjbPrivateCreditCaResponse(IAuthRequest argRequest, String[] argFields,
         String argAuthorizationCode) {
      super(argRequest, argFields, argAuthorizationCode);
   }

   /**
    * The empty override drops the parent's use of the code here, although the code still reaches
    * the parent constructor.
    */
   @Override
   protected void evaluateActionCode(String argAuthorizationCode) {
      // intentionally does not evaluate the action code
   }

}
