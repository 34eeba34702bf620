/*
 * Exposes authorization-reply values read from fixed positions of the field array handed to the
 * superclass: amounts, request type, POS transaction number, response code and text, and node id.
 * The amount getters parse their raw string with the inherited toBigDecimal. Account information
 * is not taken from the fields: it holds whatever was last passed to setAccountInformation, and is
 * null until then.
 */
package dtv.tenderauth.impl.ajb.response;

import dtv.tenderauth.IAccountInformation;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.ajb.IAjbAuthResponse;

import java.math.BigDecimal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for AJB Authorization Responses.
 * 
 */
public abstract class AbstractAjbAuthResponse extends AbstractAjbResponse
        implements IAjbAuthResponse {
   private static final Logger logger_ = LogManager.getLogger(AbstractAjbAuthResponse.class);

   /**
    * Positions in the field array given to the constructor; each getter reads exactly one of them
    * through getField.
    */
   private static final int AUTH_REQUEST_TYPE = 10;
   private static final int AMOUNT = 16;
   private static final int POS_TRAN_NBR = 17;
   private static final int RESPONSE_TEXT = 38;
   private static final int APPROVED_AMOUNT = 52;
   private static final int RESPONSE_CODE = 53;
   private static final int NODE_ID = 54;

   /**
    * Null until setAccountInformation is called; getAccountInformation returns it unchanged.
    */
   private IAccountInformation accountInformation_;

   protected AbstractAjbAuthResponse(IAuthRequest argRequest, String[] argFields,
         String argAuthorizationCode) {
      super(argRequest, argFields, argAuthorizationCode);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public IAccountInformation getAccountInformation() {
      return accountInformation_;
   }

   @Override
   public BigDecimal getAmount() {
      // Goes through the overridable getAmountString, so a subclass that changes the string also
      // changes the parsed amount.
      return toBigDecimal(getAmountString());
   }

   public String getAmountString() {
      return getField(AMOUNT);
   }

   @Override
   public BigDecimal getApprovedAmount() {
      return toBigDecimal(getApprovedAmountString());
   }

   public final String getApprovedAmountString() {
      return getField(APPROVED_AMOUNT);
   }

   public final String getAuthRequestType() {
      return getField(AUTH_REQUEST_TYPE);
   }

   public String getNodeId() {
      return getField(NODE_ID);
   }

   public final String getPosTransactionNumber() {
      return getField(POS_TRAN_NBR);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getResponseCode() {
      return getField(RESPONSE_CODE);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getResponseCodeNumber() {
      // Returns -1 when the response code is null or not an integer: "05" gives 5, while "A1"
      // makes parseInt throw, the exception is logged, and -1 comes back.
      int number = -1;
      String responseCode = getResponseCode();

      try {
         number = Integer.parseInt(responseCode);
      } catch (Exception ex) {
         logger_.error("CAUGHT EXCEPTION", ex);
      }

      return number;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getResponseText() {
      return getField(RESPONSE_TEXT);
   }

   /**
    * Sets the accountInformation
    * 
    * @param argAccountInformation the accountInformation to set
    */
   public void setAccountInformation(IAccountInformation argAccountInformation) {
      accountInformation_ = argAccountInformation;
   }

}
