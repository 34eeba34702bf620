/*
 * Manual-entry response for private-credit authorizations that keeps the parent's construction
 * unchanged but replaces its action-code evaluation hook with a no-op.
 */
package dtv.tenderauth.impl.ajb.ca;

import dtv.tenderauth.impl.ajb.request.AjbPrivateCreditRequest;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditManualAuthResponse;

import java.math.BigDecimal;

@SuppressWarnings("deprecation")
public class AjbPrivateCreditCaManualAuthResponse extends AjbPrivateCreditManualAuthResponse {

   public AjbPrivateCreditCaManualAuthResponse(AjbPrivateCreditRequest argRequest, BigDecimal argAmount, String argAuthorizationCode, String argAdjudicationCode) {
      super(argRequest, argAmount, argAuthorizationCode, argAdjudicationCode);
   }

   /**
    * With an empty body, whatever the parent does with the authorization code at this step is
    * dropped for this subclass.
    */
   @Override
   protected void evaluateActionCode(String argAuthorizationCode) {
      // intentionally does not evaluate the action code
   }

}
