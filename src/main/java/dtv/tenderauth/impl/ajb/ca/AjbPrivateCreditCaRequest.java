/*
 * Builds private-credit authorization requests whose responses, both parsed from returned fields
 * and entered manually, are created as this package's response types that skip action-code
 * evaluation. The constructor only forwards to the parent; the two overrides are factory hooks
 * that decide which response class wraps this request.
 */
package dtv.tenderauth.impl.ajb.ca;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.request.AjbPrivateCreditRequest;
import dtv.xst.dao.trl.IAuthorizableLineItem;

import java.math.BigDecimal;

@SuppressWarnings("deprecation")
public class AjbPrivateCreditCaRequest extends AjbPrivateCreditRequest {

   public AjbPrivateCreditCaRequest(AuthRequestType argType, IAuthorizableLineItem argLine, TenderUsageCodeType argTenderUsageCode) {
      super(argType, argLine, argTenderUsageCode);
   }

   @Override
   public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
      // Passes this request along with the raw fields and code, so the response keeps a link to
      // the request it answers.
      return new AjbPrivateCreditCaResponse(this, argFields, argAuthCode);
   }

   @Override
   public IAuthResponse getSuccessfulManualAuthResponse(IAuthProcess argProcess, BigDecimal argAmount,
         String argAuthorizationCode, String argAdjudicationCode) {
      // The process argument is not passed on; only this request, the amount and the two codes
      // reach the manual response.
      return new AjbPrivateCreditCaManualAuthResponse(this, argAmount, argAuthorizationCode, argAdjudicationCode);
   }
}
