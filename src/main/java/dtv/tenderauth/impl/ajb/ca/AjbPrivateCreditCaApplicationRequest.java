/*
 * Builds a "600" request for a CA private-credit application from an application model. Store and
 * terminal come from the model's line item, and the application data lives in a fixed-position
 * buffer that is copied into field 10 each time the message string is built. Parameters named
 * POSN_<start>_<length> write into that buffer; other parameters go to the base request. Replies
 * become CA application responses, and printReport looks only at the last response received.
 */
package dtv.tenderauth.impl.ajb.ca;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.customer.credit.model.PrivateCreditApplicationModel;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.IAjbResponse;
import dtv.tenderauth.impl.ajb.request.AbstractAjbRequest;
import dtv.tenderauth.impl.ajb.request.IAjbPrivateCreditApplicationRequest;
import dtv.tenderauth.impl.ajb.response.IAjbPrivateCreditApplicationResponse;
import dtv.util.ObjectUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implement an ajb private credit application request.
 */
public class AjbPrivateCreditCaApplicationRequest extends AbstractAjbRequest implements
    IAjbPrivateCreditApplicationRequest {

  private static final Logger logger_ =
      LogManager.getLogger(AjbPrivateCreditCaApplicationRequest.class);
  /**
   * One shared factory for the sending-message text.
   */
  private static final FormattableFactory FF = FormattableFactory.getInstance();

  private final PrivateCreditApplicationModel model_;

  // Fixed-position application data sent in field 10.
  private final CaApplicationRequestBuffer appBuffer_;


  /**
   * Constructor; passes parameters to super-class.
   * 
   * @param argType The AuthRequestType.
   * @param argObjects the first element is the application model
   */
  public AjbPrivateCreditCaApplicationRequest(AuthRequestType argType, Object[] argObjects) {
    // The first element must be the application model; any further elements are ignored.
    this((PrivateCreditApplicationModel) argObjects[0], argType);
  }

  /**
   * Constructor; passes parameters to super-class.
   * 
   * @param argModel the application model
   * @param argType The AuthRequestType.
   */
  protected AjbPrivateCreditCaApplicationRequest(PrivateCreditApplicationModel argModel,
      AuthRequestType argType) {
    // Store number and terminal id are derived from the model's line item, and the tender is taken
    // from the model.
    super(argType, argModel.getLineItem(), "600", "", getStoreNumberString(argModel.getLineItem()),
    getTerminalIdString(argModel.getLineItem()));
    setTender(argModel.getTender());

    model_ = argModel;
    // The buffer is filled from the model at construction; later POSN_ parameters overwrite
    // positions in it.
    appBuffer_ = new CaApplicationRequestBuffer(argModel);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PrivateCreditApplicationModel getApplicationModel() {
    return model_;
  }

  public PrivateCreditApplicationModel getEditModel() {
    return model_;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String[] getMessageKeys(IAuthResponse argResponse) {
    // One key per reply: the message prefix for this reply followed by its response code.
    String code = argResponse.getResponseCode();
    return new String[] {getMessageIdPrefix(argResponse) + code};
  }

  @Override
  public String getMessageString() {
    // Field 10 is refreshed on every call so buffer edits made after construction are sent;
    // trailing commas are then stripped, so "a,b,,," becomes "a,b".
    setField(10, appBuffer_.getContents());
    String message = super.getMessageString();
    while(message.endsWith(",")){
      message = message.substring(0, message.length() - 1);
    }
    return message;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
    return new AjbPrivateCreditCaApplicationResponse(this, argFields, argAuthCode);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void printReport() {
    // No responses means nothing is printed; otherwise only the most recent response counts.
    IAuthResponse[] responses = getResponses();
    if (responses.length > 0) {
      IAuthResponse authResponse = responses[responses.length - 1];
      if (authResponse instanceof IAjbPrivateCreditApplicationResponse) {
        IAjbPrivateCreditApplicationResponse r = (IAjbPrivateCreditApplicationResponse) authResponse;
        // No report for action code 2004
        if (r.getActionCode() != IAjbResponse.AC_APPLICATION_PENDING) {
          printReportImpl(r);
        }

      } else {
        logger_.warn("expected " + IAjbPrivateCreditApplicationResponse.class.getName()
            + "; actually " + ObjectUtils.getClassNameFromObject(authResponse));
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setParameter(String argName, Object argValue) {
    // For example "POSN_12_5" writes the value at start 12 with length 5; non-numeric parts throw
    // NumberFormatException, and names that do not split into exactly three parts fall through to
    // the base handling.
    if(argName.startsWith("POSN_")){
      String[] parts = argName.split("_");
      if(parts.length == 3){
        int start = Integer.parseInt(parts[1]);
        int len = Integer.parseInt(parts[2]);
        appBuffer_.setField(start, len, argValue);
        return;
      }
    }
    super.setParameter(argName, argValue);
  }

  @Override
  protected IFormattable getSendingMessage() {
    // Text shown while the application is being sent.
    return FF.getTranslatable("_ajbCommunicatorProcessingApplication");
  }
  
  /**
   * Any exception here is logged and not rethrown.
   */
  private void printReportImpl(IAjbPrivateCreditApplicationResponse r) {
    try {
      String reportName = "CA_PRIVATE_CREDIT_RESPONSE";

      logger_.warn("printing " + reportName);
    } catch (Exception ex) {
      logger_.error("CAUGHT EXCEPTION", ex);
    }
  }


}
