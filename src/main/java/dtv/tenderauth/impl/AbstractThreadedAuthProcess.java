package dtv.tenderauth.impl;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.auth.UserCancelledException;
import dtv.i18n.IFormattable;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthInfo;
import dtv.tenderauth.IAuthInfo;
import dtv.tenderauth.IAuthInfoField;
import dtv.tenderauth.IAuthInputField;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.OfflineException;
import dtv.tenderauth.ReceiveTimeoutException;
import dtv.tenderauth.config.AuthFailedActionTypesConfig;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.event.AuthEventType;
import dtv.tenderauth.impl.event.AuthSuccessResponse;
import dtv.tenderauth.impl.event.AuthTenderFailedResponse;
import dtv.tenderauth.impl.event.RepollResponse;
import dtv.util.NumberUtils;
import dtv.util.StringUtils;
import dtv.util.xmlexport.SerializedXmlQueue;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.tnd.ITenderOptions;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the auth processes that talk to a host: {@link #processRequest(IAuthRequest)} works on its own thread,
 * through the communicator, and posts the response to the op as an {@link AuthEventType#RESPONSE} event. The
 * handle* methods decide what each outcome (online, offline, floor limit, manual, pending, timeout, user cancel)
 * answers; subclasses refine them.
 */
public abstract class AbstractThreadedAuthProcess
    extends AbstractAuthProcess
{
    /**
     * Logs this class's own failures; what reaches the host goes through getAuthLog().
     */
    private static final Logger LOG = LogManager.getLogger(AbstractThreadedAuthProcess.class);
    private static final String MANUAL_AUTH_NUMBER = "authNumber";

    /**
     * Carries the final response of each request back to the op as an AuthEventType.RESPONSE
     * event.
     */
    private final Eventor eventor_ = new DefaultEventor(new EventDescriptor(IAuthResponse.class));

    /** Aborts the communication in progress. */
    @Override
    public void cancelRequest(IAuthRequest argRequest)
    {
        // The request argument is not used: whatever the communicator is doing at the time is
        // aborted.
        getAuthCommunicator().abortCommunications();
    }

    /**
     * Sets the manual authorization information (what to show and the number to enter) on the request.
     */
    @Override
    public IAuthRequest getManualAuthInfo(IAuthRequest argRequest)
    {
        IFormattable message = getMessage(argRequest, getMessageKeyManual(argRequest));
        argRequest.setMoreAuthInfo(getManualAuthInfoObject(argRequest, message));
        return argRequest;
    }

    /** @return <code>null</code>: a process keeps no pending queue unless it says otherwise */
    @Override
    public SerializedXmlQueue getPendingSafQueue()
    {
        return null;
    }

    /** @return whether the request allows cancelling while it is in flight */
    @Override
    public boolean isCancelAuthAllowed(IAuthRequest argRequest)
    {
        return argRequest.isCancelAllowed();
    }

    /**
     * Processes the request on a thread of its own; when it is done the response is added to the request and
     * posted to the op.
     */
    @Override
    public void processRequest(IAuthRequest argRequest)
    {
        // The cast runs on the caller's thread, so a request that is not an ITenderAuthRequest
        // fails before any thread starts.
        final ITenderAuthRequest request = (ITenderAuthRequest)argRequest;
        Thread t = new Thread(() -> {
            try {
                request.prepRequest();
                doProcess(request);
            }
            catch (RuntimeException ex) {
                LOG.error("CAUGHT EXCEPTION processing " + request, ex);
                request.addResponse(handleException(request));
            }
            // Both paths add a response before this point, so the array is not empty. Only the
            // newest response is posted.
            IAuthResponse[] responses = request.getResponses();
            eventor_.post(AuthEventType.RESPONSE, responses[responses.length - 1]);
        }, "AUTH-" + getAuthMethodCode());
        // A daemon thread, so an auth that is still waiting does not keep the JVM from exiting.
        t.setDaemon(true);
        t.start();
    }

    /**
     * @return <code>true</code> if the amount exceeds the tender's ceiling for the state (online or offline)
     */
    protected boolean areCeilingLimitsExceeded(IAuthorizableLineItem argLineItem, String argTenderId,
        TenderUsageCodeType argUsage, boolean argOffline)
    {
        ITenderOptions options = getTenderOptions(argLineItem);
        // No tender options, or no amount configured for the state, means no ceiling: the check
        // answers false.
        BigDecimal limit = (options == null) ? null
            : (argOffline ? options.getOfflineCeilingApprovalAmount() : options.getOnlineCeilingApprovalAmount());
        // The absolute amount is compared, so a return of -150.00 against a ceiling of 100 is
        // exceeded. An amount equal to the ceiling is not.
        return (limit != null) && (argLineItem.getAmount().abs().compareTo(limit) > 0);
    }

    /**
     * @return <code>true</code> if the amount is within the tender's floor limit for the state (online or offline)
     */
    protected boolean areFloorLimitsMet(IAuthorizableLineItem argLineItem, String argTenderId,
        TenderUsageCodeType argUsage, boolean argOffline)
    {
        ITenderOptions options = getTenderOptions(argLineItem);
        BigDecimal limit = (options == null) ? null
            : (argOffline ? options.getOfflineFloorApprovalAmount() : options.getOnlineFloorApprovalAmount());
        // Equal counts as met, and compareTo ignores scale: a floor of 50 is met by -50.00.
        return (limit != null) && (argLineItem.getAmount().abs().compareTo(limit) <= 0);
    }

    /** Copies the bank reference number of the response to the line. */
    protected void copyBankReferenceNumber(IAuthorizableLineItem argLineItem, IAuthResponse argResponse)
    {
        // An empty reference in the response leaves the line's current value in place.
        if ((argLineItem != null) && !StringUtils.isEmpty(argResponse.getBankReferenceNumber())) {
            argLineItem.setBankReferenceNumber(argResponse.getBankReferenceNumber());
        }
    }

    /** Copies the token of the response to the line when tokenization is enabled. */
    protected void copyTokenInformation(IAuthorizableLineItem argLineItem, IAuthResponse argResponse)
    {
        // An empty token leaves the line's current token in place, as does disabled tokenization.
        if ((argLineItem != null) && isTokenizationEnabled() && !StringUtils.isEmpty(argResponse.getAuthorizationToken())) {
            argLineItem.setAuthorizationToken(argResponse.getAuthorizationToken());
        }
    }

    /**
     * Answers the request: a void, a negative amount, an invalid request, entered information, or a request for
     * the host (or for the offline rules); adds the response to the request and marks the line approved or not.
     */
    protected void doProcess(ITenderAuthRequest argRequest)
    {
        IAuthResponse response = null;
        // A void skips the negative-amount, validity and entered-information checks and goes
        // straight to handleVoid.
        if (isVoid(argRequest)) {
            response = handleVoid(argRequest);
        }
        else {
            // A null from here (crediting an account is allowed) lets the checks below go on.
            if (NumberUtils.isNegative(argRequest.getAmount())) {
                response = handleNegativeAmount(argRequest);
            }
            // Each later step runs only while no earlier step has answered.
            if ((response == null) && !isValidRequest(argRequest)) {
                LOG.warn("invalid request [" + argRequest + "] for " + getAuthMethodCode());
                response = handleException(argRequest);
            }
            // Information the cashier entered is answered before the host is asked again.
            if ((response == null) && (argRequest.getMoreAuthInfo() != null)) {
                response = handleMoreAuthInfoResponse(argRequest);
            }
            if (response == null) {
                response = isOffline() ? handleOffline(argRequest) : handleOnline(argRequest);
            }
        }
        // Every branch above must yield a non-null response, because isSuccess is read next.
        argRequest.addResponse(response);
        // The line's approval flag follows the response, whether it came from the host, a local
        // rule or a failure.
        updateLineApprovalFlag(argRequest.getLineItem(), response.isSuccess());
    }

    /** Sets the failed actions of a response from the action map entry of its message keys. */
    protected void getAuthFailedActions(IAuthResponse argResponse)
    {
        AuthFailedActionTypesConfig c = getAuthFailedActionTypesConfig(argResponse.getRequest().getMessageKeys(argResponse));
        argResponse.setAvailableActions(getAuthFailedActionTypes(c, argResponse));
        argResponse.setDataActionGroup(c.getDataActionGroupKey());
    }

    /** @return whether the manual authorization information shows the whole account number */
    protected boolean getDefaultShowAccountNumber()
    {
        return true;
    }

    /** @return whether the manual authorization information shows the expiration date */
    protected boolean getDefaultShowExpirationDate()
    {
        return true;
    }

    /**
     * @return a failed response with the first message mapped to the keys, and the actions of the action map
     *         entry of the keys
     */
    protected IAuthResponse getFailedResponse(ITenderAuthRequest argRequest, Object argMessageTarget,
        String... argMessageKeys)
    {
        AuthTenderFailedResponse response =
            new AuthTenderFailedResponse(this, argRequest, getMessage(argMessageTarget, argMessageKeys));
        // The action map entry is looked up with the same keys that chose the message.
        AuthFailedActionTypesConfig c = getAuthFailedActionTypesConfig(argMessageKeys);
        response.setAvailableActions(getAuthFailedActionTypes(c, response));
        response.setDataActionGroup(c.getDataActionGroupKey());
        return response;
    }

    /** @return what a manual authorization shows: the amount, and the account number and expiration date */
    protected IAuthInfoField[] getManualAuthInfoFields(IAuthRequest argRequest)
    {
        List<IAuthInfoField> fields = new ArrayList<>();
        // The amount is always shown. The merchant number is shown only when one is set.
        fields.add(new AuthInfo.Field("amount", FF.getTranslatable("_authAmount"), argRequest.getAmount()));
        if (getMerchantNumber() != null) {
            fields.add(new AuthInfo.Field("merchantNumber", FF.getTranslatable("_authMerchantNumber"), getMerchantNumber()));
        }
        // Account number and expiration date exist only on credit/debit lines. Other lines show
        // only the amount and merchant number.
        if (argRequest.getLineItem() instanceof ICreditDebitTenderLineItem) {
            ICreditDebitTenderLineItem line = (ICreditDebitTenderLineItem)argRequest.getLineItem();
            String account = line.getAccountNumber();
            fields.add(new AuthInfo.Field("accountNumber", FF.getTranslatable("_authAccountNumber"),
                getDefaultShowAccountNumber() ? account : mask(account)));
            if (getDefaultShowExpirationDate()) {
                fields.add(new AuthInfo.Field("expirationDate", FF.getTranslatable("_authExpirationDate"),
                    line.getExpirationDateString()));
            }
        }
        return fields.toArray(new IAuthInfoField[fields.size()]);
    }

    /** @return information of type {@link AuthInfo#MANUAL} with the fields to show and to enter */
    protected IAuthInfo getManualAuthInfoObject(IAuthRequest argRequest, IFormattable argMessage)
    {
        return new AuthInfo(AuthInfo.MANUAL, argMessage, getManualAuthInfoFields(argRequest),
            getManualAuthInputFields(argRequest));
    }

    /** @return the one field a manual authorization enters: the authorization number */
    protected IAuthInputField[] getManualAuthInputFields(IAuthRequest argRequest)
    {
        // The value starts empty for the cashier to fill. getManualAuthNumber finds it by this
        // same name.
        return new IAuthInputField[] {new AuthInfo.Field(MANUAL_AUTH_NUMBER, FF.getTranslatable("_authNumber"), null)};
    }

    /** @return the entered authorization number, or <code>null</code> */
    protected Object getManualAuthNumber(IAuthInfo argManualAuthInfo)
    {
        // The first input field with the name wins. Without one the result is null, which
        // validAuthNumber rejects.
        for (IAuthInputField f : argManualAuthInfo.getInputFields()) {
            if (MANUAL_AUTH_NUMBER.equals(f.getName())) {
                return f.getValue();
            }
        }
        return null;
    }

    /** @return the store-and-forward queue of this auth method */
    protected SerializedXmlQueue getSafQueue()
    {
        return _safQueueManager.getSafQueue(getAuthMethodCode());
    }

    /** @return the key of the message used when none is mapped to a response's own keys */
    protected String getUnknownResponseMessageId()
    {
        return "OTHER";
    }

    /** @return a failed response: the amount is beyond what may be accepted */
    protected IAuthResponse handleCeilingLimitExceeded(ITenderAuthRequest argRequest, boolean argOffline)
    {
        // The same message is used whether the request is online or offline.
        return getFailedResponse(argRequest, argRequest, getMessageKey(argRequest, "CEILING_LIMIT_EXCEEDED"));
    }

    /** @return a failed response with the EXCEPTION message */
    protected IAuthResponse handleException(ITenderAuthRequest argRequest)
    {
        return getFailedResponse(argRequest, argRequest, getMessageKeyException(argRequest));
    }

    /**
     * @return a success approved locally: the floor authorization code and (return) floor adjudication code, also
     *         written to the line
     */
    protected IAuthResponse handleFloorLimitMet(ITenderAuthRequest argRequest, boolean argOffline)
    {
        String authCode = getFloorAuthorizationCode(argRequest, argOffline);
        // A negative amount, a return, takes the return floor adjudication code.
        String adjudicationCode = NumberUtils.isNegative(argRequest.getAmount())
            ? getReturnFloorAuthAdjudicationCode(argRequest, argOffline) : getFloorAuthAdjudicationCode(argRequest, argOffline);
        IAuthorizableLineItem line = argRequest.getLineItem();
        // With no line the codes still travel in the response.
        if (line != null) {
            line.setAuthorizationCode(authCode);
            line.setAdjudicationCode(adjudicationCode);
        }
        return new AuthSuccessResponse(this, argRequest, authCode, adjudicationCode);
    }

    /**
     * @return the request's manual success response with the entered authorization number and the manual
     *         adjudication code (also written to the line), after the authorization is stored for forwarding where
     *         the process does so
     */
    protected IAuthResponse handleManual(ITenderAuthRequest argRequest)
    {
        // Reached from handleMoreAuthInfoResponse only after validAuthNumber accepted the value.
        // The same trim is applied, so " AB12 " is stored as "AB12".
        String authCode = String.valueOf(getManualAuthNumber(argRequest.getMoreAuthInfo())).trim();
        IAuthorizableLineItem line = argRequest.getLineItem();
        // The line is written before storing is attempted, so it keeps these codes even if storing
        // fails below.
        if (line != null) {
            line.setAuthorizationCode(authCode);
            line.setAdjudicationCode(getManualAuthSuccessAdjucationCode());
        }
        IAuthResponse response = argRequest.getSuccessfulManualAuthResponse(this, argRequest.getAmount(), authCode,
            getManualAuthSuccessAdjucationCode());
        try {
            // A non-null response from storing replaces the manual success response.
            IAuthResponse forwarded = storeManualAuthForForwarding(argRequest);
            return (forwarded != null) ? forwarded : response;
        }
        catch (IOException ex) {
            LOG.error("CAUGHT EXCEPTION storing manual authorization", ex);
            return handleException(argRequest);
        }
    }

    /**
     * Answers the information the cashier entered: a valid manual authorization number approves the request
     * manually, an invalid one fails with the INVALID_MANUAL_AUTH_NBR message.
     *
     * @return the response, or <code>null</code> to go on with the usual processing
     */
    protected IAuthResponse handleMoreAuthInfoResponse(ITenderAuthRequest argRequest)
    {
        IAuthInfo info = argRequest.getMoreAuthInfo();
        // Entered information of another type leaves the request to the usual processing.
        if (!AuthInfo.MANUAL.equals(info.getType())) {
            return null;
        }
        if (validAuthNumber(argRequest, getManualAuthNumber(info))) {
            return handleManual(argRequest);
        }
        // The rejected entry is cleared. A later run of this request then goes to the host or the
        // offline rules instead of judging the same entry again.
        argRequest.setMoreAuthInfo(null);
        return getFailedResponse(argRequest, argRequest, getMessageKeyInvalidAuthNumber(argRequest));
    }

    /**
     * A negative amount credits the customer's account: it goes to the host if crediting an account is allowed,
     * else it is approved by the return floor limit.
     *
     * @return the response, or <code>null</code> to go on with the usual processing
     */
    protected IAuthResponse handleNegativeAmount(ITenderAuthRequest argRequest)
    {
        // The current online/offline state selects which return floor codes apply.
        return isCreditToAccountAllowed() ? null : handleFloorLimitMet(argRequest, isOffline());
    }

    /**
     * Without the host: a void is recorded as voided offline, an amount within the offline floor limit is
     * approved, anything else fails with the OFFLINE message.
     */
    protected IAuthResponse handleOffline(ITenderAuthRequest argRequest)
    {
        IAuthorizableLineItem line = argRequest.getLineItem();
        // Voids arrive here from handleVoid, or from handleOnline when the host is unreachable or
        // times out. They always succeed offline with the offline void code.
        if (isVoid(argRequest)) {
            String adjudicationCode = getVoidAuthAdjudicationCode(argRequest, true);
            if (line != null) {
                line.setAdjudicationCode(adjudicationCode);
            }
            return new AuthSuccessResponse(this, argRequest, null, adjudicationCode);
        }
        ITender tender = argRequest.getTender();
        // Without a line or a tender no floor check is possible, so the request fails as offline.
        if ((line != null) && (tender != null)
            && areFloorLimitsMet(line, tender.getTenderId(), argRequest.getTenderUsageCode(), true)) {
            return handleFloorLimitMet(argRequest, true);
        }
        return getFailedResponse(argRequest, argRequest, getMessageKeyOffline(argRequest));
    }

    /**
     * Applies the online floor and ceiling limits, then sends the request to the host and updates the line from
     * the response; a host that cannot be reached, a reply that does not come and a cancel are handed on.
     */
    protected IAuthResponse handleOnline(ITenderAuthRequest argRequest)
    {
        IAuthorizableLineItem lineItem = argRequest.getLineItem();
        ITender tender = argRequest.getTender();
        // Voids, and requests missing a line or tender, skip both limits and go to the host.
        if ((lineItem != null) && (tender != null) && !isVoid(argRequest)) {
            // Floor is checked before ceiling. With a floor of 100 and a ceiling of 50, an amount
            // of 75 is approved locally.
            if (areFloorLimitsMet(lineItem, tender.getTenderId(), argRequest.getTenderUsageCode(), false)) {
                return handleFloorLimitMet(argRequest, false);
            }
            if (areCeilingLimitsExceeded(lineItem, tender.getTenderId(), argRequest.getTenderUsageCode(), false)) {
                return handleCeilingLimitExceeded(argRequest, false);
            }
        }
        try {
            IAuthResponse response = getAuthCommunicator().sendRequest(argRequest);
            if (isVoid(argRequest)) {
                return updateLineItemForOnlineVoid(argRequest, response, lineItem);
            }
            return updateLineItemForOnline(argRequest, response, lineItem);
        }
        catch (ReceiveTimeoutException ex) {
            getAuthLog().warn("CAUGHT EXCEPTION", ex);
            // A timeout goes through handleReceiveTimeout so a subclass can answer it differently
            // from offline. By default both end in the offline rules.
            return handleReceiveTimeout(argRequest);
        }
        catch (OfflineException ex) {
            getAuthLog().warn("CAUGHT EXCEPTION", ex);
            // An unreachable host falls back to the offline rules, including the offline floor
            // limit.
            return handleOffline(argRequest);
        }
        catch (UserCancelledException ex) {
            // A cancel is expected, so it is answered without being logged.
            return handleUserCancel(argRequest);
        }
    }

    /**
     * @return the response to a request the host left pending: a suspending response where the process supports
     *         suspending, else a repoll response
     */
    protected IAuthResponse handlePending(ISuspendableAuthRequest argRequest)
    {
        return supportsSuspending() ? makeSuspendingResponse(argRequest) : new RepollResponse(this, argRequest);
    }

    /** A reply that did not come in time is treated like a host that cannot be reached. */
    protected IAuthResponse handleReceiveTimeout(ITenderAuthRequest argRequest)
    {
        return handleOffline(argRequest);
    }

    /** @return a failed response with the USER_CANCEL message */
    protected IAuthResponse handleUserCancel(ITenderAuthRequest argRequest)
    {
        return getFailedResponse(argRequest, argRequest, getMessageKeyUserCancel(argRequest));
    }

    /**
     * A void of a request that names no tender has nothing to reverse at the host: it succeeds at once with the
     * void adjudication code. Any other void goes to the host, or to the offline rules.
     */
    protected IAuthResponse handleVoid(ITenderAuthRequest argRequest)
    {
        // No line is updated here; only the response carries the void adjudication code.
        if (argRequest.getTender() == null) {
            return new AuthSuccessResponse(this, argRequest, null, getVoidAuthAdjudicationCode(argRequest, isOffline()));
        }
        return isOffline() ? handleOffline(argRequest) : handleOnline(argRequest);
    }

    /** @return whether the request is one this process can authorize */
    protected abstract boolean isValidRequest(ITenderAuthRequest argRequest);

    /** @return whether the request reverses an earlier authorization: its tender usage is VOID */
    protected boolean isVoid(ITenderAuthRequest argRequest)
    {
        return argRequest.getTenderUsageCode() == TenderUsageCodeType.VOID;
    }

    /** @return the response of a request that is being suspended; a repoll response unless overridden */
    protected IAuthResponse makeSuspendingResponse(ISuspendableAuthRequest argRequest)
    {
        return new RepollResponse(this, argRequest);
    }

    /** @return the value with every character replaced by '*' (callers add the digits they show) */
    protected String mask(String argValue)
    {
        return (argValue == null) ? null : StringUtils.fill('*', argValue.length());
    }

    /** Sets the approval message of a successful response, unless it has a message already. */
    protected void setApprovedMessage(IAuthResponse argResponse)
    {
        // A message set earlier is kept, for example the MISMATCH_AUTH_AMOUNT message set by
        // updateLineAmount just before this runs.
        if (argResponse.getMessage() == null) {
            argResponse.setMessage(buildMessage(false, argResponse, getMessageKey(argResponse.getRequest(), "APPROVED")));
        }
    }

    /** @return whether a pending request can be suspended */
    protected boolean supportsSuspending()
    {
        return false;
    }

    /**
     * Sets the approved amount on the line where the host approved another amount than the one requested, with
     * the MISMATCH_AUTH_AMOUNT message.
     */
    protected void updateLineAmount(ITenderAuthRequest argRequest, IAuthResponse argResponse,
        IAuthorizableLineItem argLineItem)
    {
        BigDecimal approved = argResponse.getAmount();
        BigDecimal requested = argRequest.getAmount();
        // Only absolute values are compared, and compareTo ignores scale: 10.0 approved for 10.00
        // requested is no mismatch. A missing amount on either side changes nothing.
        if ((approved == null) || (requested == null) || (approved.abs().compareTo(requested.abs()) == 0)) {
            return;
        }
        // The line keeps the sign of the request: -25.00 requested with 20.00 approved sets the
        // line to -20.00.
        argLineItem.setAmount((requested.signum() < 0) ? approved.abs().negate() : approved.abs());
        argResponse.setMessage(getMessage(argResponse, getMessageKeyMisMatchAuthAmount(argRequest)));
    }

    /**
     * Updates the line from the host's response: on approval the authorization code and amount; always the
     * adjudication code, bank reference number and token. A failure gets its message and actions.
     */
    protected IAuthResponse updateLineItemForOnline(ITenderAuthRequest argRequest, IAuthResponse argResponse,
        IAuthorizableLineItem argLineItem)
    {
        if (argLineItem != null) {
            if (argResponse.isSuccess()) {
                // The authorization code and amount are written only on approval. The adjudication
                // code, reference and token are written either way.
                argLineItem.setAuthorizationCode(argResponse.getAuthorizationCode());
                updateLineAmount(argRequest, argResponse, argLineItem);
            }
            argLineItem.setAdjudicationCode(argResponse.getResponseCode());
            copyBankReferenceNumber(argLineItem, argResponse);
            copyTokenInformation(argLineItem, argResponse);
        }
        return updateResponseMessage(argRequest, argResponse);
    }

    /**
     * Updates the line from the host's response to a void: its adjudication code, and the response's message (a
     * failure also its actions). The process's own update of an authorization is not run.
     */
    protected IAuthResponse updateLineItemForOnlineVoid(ITenderAuthRequest argRequest, IAuthResponse argResponse,
        IAuthorizableLineItem argLineItem)
    {
        if (argLineItem != null) {
            // A void changes neither the authorization code nor the amount of the line.
            argLineItem.setAdjudicationCode(argResponse.getResponseCode());
        }
        return updateResponseMessage(argRequest, argResponse);
    }

    /** @return whether the entered authorization number is acceptable: letters and digits only */
    protected boolean validAuthNumber(ITenderAuthRequest argRequest, Object argValue)
    {
        // Surrounding spaces are trimmed first. Inner spaces, punctuation and an empty entry are
        // rejected: "12 34" fails, " 1234 " passes.
        return (argValue != null) && argValue.toString().trim().matches("[A-Za-z0-9]+");
    }

    private static ITenderOptions getTenderOptions(IAuthorizableLineItem argLineItem)
    {
        // Lines that are not tender lines have no tender options, so neither limit applies to
        // them.
        if (argLineItem instanceof ITenderLineItem) {
            ITender tender = ((ITenderLineItem)argLineItem).getTender();
            return (tender == null) ? null : tender.getOptions();
        }
        return null;
    }

    /** Sets the approval message of a successful response; a failure gets its message and actions. */
    private IAuthResponse updateResponseMessage(ITenderAuthRequest argRequest, IAuthResponse argResponse)
    {
        if (argResponse.isSuccess()) {
            setApprovedMessage(argResponse);
        }
        else {
            // Arrays.asList is fixed-size, so the keys are copied before the fallback is added.
            List<String> ids = new ArrayList<>(Arrays.asList(argRequest.getMessageKeys(argResponse)));
            // The fallback key goes last, so a message mapped to the response's own keys is
            // preferred.
            ids.add(getUnknownResponseMessageId());
            argResponse.setMessage(getMessage(argResponse, ids));
            getAuthFailedActions(argResponse);
        }
        return argResponse;
    }
}
