/*
 * Sends a private-credit application for the current tender and handles the reply.
 * buildAuthRequest reuses a request already in scope, or builds a CREDIT_APP request from the
 * CREDIT_SEARCH form's application model, falling back to the transaction-scope application.
 * handleInitialState flags the current tender line as an instant application before the base flow
 * runs, and handleSuccess records the approved amount on that line. A duplicate-account reply
 * moves the op into ASKING_IF_DUPLICATE_ACCOUNT_MATCHES and shows a prompt, and handlePostPrompt
 * resolves the answer. The duplicate path reads the application request back from
 * CURRENT_AUTH_REQUEST, so that scoped value must hold it when the reply arrives.
 */
package dtv.tenderauth.impl.ajb;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.IResourceFormattable;
import dtv.pos.common.FormKey;
import dtv.pos.common.OpChainKey;
import dtv.pos.common.PromptKey;
import dtv.pos.customer.credit.model.PrivateCreditApplicationModel;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.framework.op.OpState;
import dtv.pos.iframework.IModeController;
import dtv.pos.iframework.action.IXstActionKey;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.form.IEditModel;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.IOpState;
import dtv.pos.spring.TransactionScopeKeys;
import dtv.pos.spring.ValueKeys;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAccountInformation;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.request.IAjbPrivateCreditApplicationRequest;
import dtv.util.ReflectionException;
import dtv.util.StringUtils;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.lang.reflect.InvocationTargetException;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SendCreditAppOp extends AbstractPrivateCreditOp {
  private static final Logger logger_ = LogManager.getLogger(SendCreditAppOp.class);
  /**
   * Property names written onto the tender line as string properties.
   */
  private static final String PROP_APPROVED_CREDIT_LIMIT = "APPROVED_CREDIT_LIMIT";
  private static final String PROP_INSTANT_CREDIT_APPLICATION = "INSTANT_CREDIT_APPLICATION";
  /**
   * Asking whether an existing account returned for the application belongs to the applicant.
   */
  private final IOpState ASKING_IF_DUPLICATE_ACCOUNT_MATCHES =
      new OpState("ASKING_IF_DUPLICATE_ACCOUNT_MATCHES");

  /**
   * Supplies the literal and translatable values passed into prompts.
   */
  @Inject
  private FormattableFactory _translations;

  /**
   * A request already in scope is returned as is, so the form model is not read again and no
   * second request object is built.
   */
  @Override
  protected IAuthRequest buildAuthRequest() {
    // returns the request object if it has been set
    IAuthRequest authRequest = getScopedValue(ValueKeys.CURRENT_AUTH_REQUEST);
    if (authRequest != null) {
      return authRequest;
    }

    // try to extract the application model from the form model
    IEditModel editModel = _modeProvider.get().getStationModel()
        .getFormModel(FormKey.valueOf("CREDIT_SEARCH")).getEditModel();
    // Used when the CREDIT_SEARCH form's edit model is not an application model; the
    // transaction-scope value is passed on without a type check.
    if (!(editModel instanceof PrivateCreditApplicationModel)) {
      editModel =
          _transactionScope.getValue(TransactionScopeKeys.CREDIT_APPLICATION);
    }
    // Create our auth request:
    return AuthFactory.getInstance().makeAuthRequest(
        getScopedValue(ValueKeys.CURRENT_TENDER).getOptions().getAuthMethodCode(),
        AuthRequestType.CREDIT_APP, editModel);
  }

  /**
   * Only a reply with the duplicate-application action code takes the special path; every other
   * reply goes to the base handling.
   */
  @Override
  protected IOpResponse handleAuthResponse(IAuthResponse argResponse) {
    // Handle special case for a duplicate account.
    if ((argResponse instanceof IAjbResponse)
        && (((IAjbResponse) argResponse).getActionCode() == IAjbResponse.AC_APPLICATION_DUPLICATE)) {
      // Both casts assume a duplicate reply is an IAjbAuthResponse and the scoped request is an
      // application request; any other type throws ClassCastException.
      IAjbAuthResponse response = (IAjbAuthResponse) argResponse;
      IAjbPrivateCreditApplicationRequest request =
          (IAjbPrivateCreditApplicationRequest) getScopedValue(ValueKeys.CURRENT_AUTH_REQUEST);
      PrivateCreditApplicationModel app = request.getApplicationModel();

      IAccountInformation existingAccountInfo = response.getAccountInformation();
      // Stored even when the reply carries no account information, so the scoped value can be
      // null.
      setScopedValue(ValueKeys.CURRENT_CREDIT_INFORMATION, existingAccountInfo);

      // The state must be set before the prompt is returned, because handlePostPrompt picks the
      // answer out by this state.
      this.setOpState(ASKING_IF_DUPLICATE_ACCOUNT_MATCHES);
      IFormattable ssn = _translations.getLiteral(app.getSocialSecurityNumber());

      // The named prompt needs a non-empty owner name; for example "Ann", null, "Lee" gives "Ann
      // Lee", while three nulls give "" and fall through to the generic message.
      if (existingAccountInfo != null) {
        String name = makeName(existingAccountInfo.getFirstName(),
            existingAccountInfo.getMiddleInitial(), existingAccountInfo.getLastName());

        if (!StringUtils.isEmpty(name)) {
          IFormattable accountOwner = _translations.getLiteral(name);
          return HELPER.getPromptResponse(PromptKey.valueOf("PRIVATE_CREDIT_DUPLICATE_ACCOUNT_FOUND"),
              ssn, accountOwner);
        }
      }

      // Fall through to generic message if no account owner name is returned.
      IResourceFormattable callCenter = (IResourceFormattable) _translations.getTranslatable("_authPrivateCreditCallCenter");
      // Points the call-center text at the phone resource bundle before it is formatted.
      callCenter.setResourceBundleName("dtv.pos.i18n.phone");

      // A complete prompt ends the op without waiting for an answer.
      return HELPER.getCompletePromptResponse(
          AjbConstants.PRIVATE_CREDIT_DUPLICATE_ACCOUNT_LOOKUP_FAILED, ssn, callCenter);
    }
    return super.handleAuthResponse(argResponse);
  }

  /**
   * Handle initial state of the operation (enter dispatch): marks the current tender line as an
   * instant credit application, or presents an error to the salesperson.
   * 
   * @return OpResponse indicating the next state of the operation.
   */
  @Override
  protected IOpResponse handleInitialState() {
    // A RuntimeException from flagging the line or from the base initial handling is turned into
    // an error prompt instead of being thrown.
    try {
      IAuthorizableLineItem item =
          (IAuthorizableLineItem) getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
      if (item != null) {
        item.setStringProperty(PROP_INSTANT_CREDIT_APPLICATION, "true");
      } else {
        logger_.warn("Authorizable Line Item unexpectedly NULL.");
      }
      return super.handleInitialState();
    } catch (RuntimeException e) {
      logger_.error("Error processing credit request.", e);

      // If the exception wraps an invocation target exception, use the target's message.
      String message = e.getMessage();
      // A ReflectionException wrapping an InvocationTargetException shows the target's message;
      // otherwise, or when the target is null, the exception's own message is kept.
      if (e instanceof ReflectionException) {
        ReflectionException re = (ReflectionException) e;
        Throwable cause = re.getCause();
        if ((cause != null) && (cause instanceof InvocationTargetException)) {
          InvocationTargetException ite = (InvocationTargetException) cause;
          Throwable target = ite.getTargetException();
          if (target != null) {
            message = target.getMessage();
          }
        }
      }

      return HELPER.getCompletePromptResponse(PromptKey.valueOf("ERROR_WITH_INFO"),
          _translations.getSimpleFormattable(message));
    }
  }

  @Override
  protected IOpResponse handlePostPrompt(IXstEvent argEvent, IOpState argState) {
    // Identity comparison works because the state is this instance's own field object.
    if (ASKING_IF_DUPLICATE_ACCOUNT_MATCHES == argState) {
      // Any event that is not a data action keeps the op waiting on the prompt.
      if (argEvent instanceof IXstDataAction) {
        IXstActionKey actionKey = ((IXstDataAction) argEvent).getActionKey();
        // YES stacks the account-display chain; any key other than YES or NO is logged and then
        // handled like NO.
        if (XstDataActionKey.YES.equals(actionKey)) {
          // YES: display the account information
          return HELPER.getCompleteStackChainResponse(
              OpChainKey.valueOf("CUSTOMER_CREDIT_DISPLAY_ACCOUNT_INFORMATION"));
        } else if (!XstDataActionKey.NO.equals(actionKey)) {
          logger_.warn("unexpected action key " + actionKey);
        }
        // NO: show generic error message.
        return HELPER.getCompletePromptResponse(
            PromptKey.valueOf("PRIVATE_CREDIT_DUPLICATE_ACCOUNT_ERROR"));
      }
      // Wait if we don't get a data action.
      return HELPER.waitResponse();
    } else {
      return super.handlePostPrompt(argEvent, argState);
    }
  }

  @Override
  protected IOpResponse handleSuccess(IAuthResponse argResponse) {
    // Replies that are not IAjbAuthResponse skip recording and go straight to the base success
    // handling.
    if (argResponse instanceof IAjbAuthResponse) {
      IAjbAuthResponse ajbResponse = (IAjbAuthResponse) argResponse;
      ITenderLineItem tenderLineItem = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
      // Nothing is recorded when there is no tender line or the reply has no approved amount.
      if (tenderLineItem != null && ajbResponse.getApprovedAmount() != null) {
        tenderLineItem.setStringProperty(PROP_APPROVED_CREDIT_LIMIT,
            ajbResponse.getApprovedAmount().toString());
      }
    }
    return super.handleSuccess(argResponse);
  }

  @Override
  protected IOpResponse handleTrainingMode() {
    // In training mode the op ends on a not-available prompt.
    return HELPER.getCompletePromptResponse(PromptKey.valueOf("TRAINING_MODE_FUNCTION_NOT_AVAILABLE"));
  }

  /**
   * Voiding marks the scoped tender line void, if there is one, and completes.
   */
  @Override
  protected IOpResponse handleVoid() {
    ITenderLineItem tenderLine =
        getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
    if (tenderLine != null) {
      tenderLine.setVoid(true);
    }
    return HELPER.completeResponse();
  }

  /**
   * Joins the non-null parts with single spaces; a null last name leaves a trailing space, so
   * "Ann", null, null gives "Ann ".
   */
  protected String makeName(String argFirst, String argMiddle, String argLast) {
    StringBuffer sb = new StringBuffer(30);
    if (argFirst != null) {
      sb.append(argFirst);
      sb.append(" ");
    }
    if (argMiddle != null) {
      sb.append(argMiddle);
      sb.append(" ");
    }
    if (argLast != null) {
      sb.append(argLast);
    }
    return sb.toString();
  }

}
