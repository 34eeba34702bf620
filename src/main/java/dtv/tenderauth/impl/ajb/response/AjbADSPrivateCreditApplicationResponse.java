/*
 * Parses the approved amount of an AJB ADS private credit application reply with the inherited
 * money format and scales it down by 100; all other behavior comes from the superclass.
 */
package dtv.tenderauth.impl.ajb.response;

import dtv.tenderauth.IAuthRequest;
import dtv.util.NumberUtils;
import dtv.util.StringUtils;

import java.math.BigDecimal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * AJB ADS Private Credit Application Response.
 * 
 */
public class AjbADSPrivateCreditApplicationResponse extends AjbPrivateCreditApplicationResponse {
   private static final Logger logger_ = LogManager.getLogger(AjbADSPrivateCreditApplicationResponse.class);

   /**
    * Creates a new instance of <code>AjbADSPrivateCreditApplicationResponse</code>.
    * 
    * @param argRequest
    * @param argFields
    * @param argAuthorizationCode
    */
   public AjbADSPrivateCreditApplicationResponse(IAuthRequest argRequest, String[] argFields,
         String argAuthorizationCode) {

      super(argRequest, argFields, argAuthorizationCode);
   }

   /**
    * Overridden to divide the approved amount by 100.
    */
   @Override
   public BigDecimal getApprovedAmount() {

      String amount = getApprovedAmountString();

      // An empty amount yields null rather than zero.
      if (StringUtils.isEmpty(amount)) {
         return null;
      }

      try {
         BigDecimal results = NumberUtils.toBigDecimal(amount, moneyFormat_);
         // The parsed value is read as whole hundredths, so "12345" becomes 123.45; dividing by
         // 100 always gives an exact decimal, so divide without a scale cannot throw here.
         results = results.divide(new BigDecimal(100));
         return results;
      } catch (Exception ex) {
         // Parse failures are logged and end in the same null as an empty amount.
         logger_.error("CAUGHT EXCEPTION", ex);
      }

      return null;
   }
}
