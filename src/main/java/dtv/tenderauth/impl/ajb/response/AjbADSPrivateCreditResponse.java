package dtv.tenderauth.impl.ajb.response;

import dtv.tenderauth.IAuthRequest;
import dtv.util.StringUtils;

/**
 * Response class for the ADS Private Credit transaction.
 * 
 */
public class AjbADSPrivateCreditResponse extends AjbPrivateCreditResponse {

   /**
    * Creates a new instance of <code>AjbADSPrivateCreditResponse</code>
    */
   public AjbADSPrivateCreditResponse(IAuthRequest argRequest, String[] argFields,
         String argAuthorizationCode) {
      super(argRequest, argFields, argAuthorizationCode);
   }

   /**
    * Overridden to do nothing.
    */
   @Override
   protected void checkOpenToBuy() {
   }

   /**
    * Overridden so that an action code of 0 without an authorization code becomes action code 1.
    * 
    * @param argAuthorizationCode
    */
   @Override
   protected void evaluateActionCode(String argAuthorizationCode) {
      // An approved code is kept only when it comes with a non-empty authorization code. An
      // approved code without one is turned into a decline, and every other code passes through
      // unchanged.
      if (getActionCode() == AC_APPROVED && !(StringUtils
            .isEmpty(argAuthorizationCode))) {
         return;
      }

      switch (getActionCode()) {
         case AC_APPROVED: {
            setActionCode(AC_DECLINED);
            return;
         }
         default: {
            return;
         }
      }
   }
}
