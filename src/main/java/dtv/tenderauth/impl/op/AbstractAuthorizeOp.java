package dtv.tenderauth.impl.op;

import dtv.data2.ITrainingModeHelper;
import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.IDtvHardwareEvent;
import dtv.hardware.events.IHardwareInputEvent;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.rcptbuilding.IRcpt;
import dtv.hardware.rcptbuilding.IRcptBuilder;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.i18n.IFormattable;
import dtv.pos.common.OpChainKey;
import dtv.pos.common.TransactionHelper;
import dtv.pos.common.TransactionScopeKeys;
import dtv.pos.common.ValueKeys;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.framework.form.FormConstants;
import dtv.pos.framework.op.OpState;
import dtv.pos.framework.op.Operation;
import dtv.pos.framework.scope.TransactionScope;
import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.pos.iframework.action.IXstActionKey;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.action.IXstDataActionKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventObserver;
import dtv.pos.iframework.event.IXstEventType;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.IOpState;
import dtv.pos.iframework.op.IReversibleOp;
import dtv.pos.iframework.validation.IValidationResult;
import dtv.pos.tender.MoreAuthInfoEditModel;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.HostList;
import dtv.tenderauth.IAuthFactory;
import dtv.tenderauth.IAuthInfo;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.event.AuthEventType;
import dtv.tenderauth.impl.form.TenderAuthEditModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This abstract op provides the basic building blocks necessary to process a
 * payment authorization request asynchronously.
 */
public abstract class AbstractAuthorizeOp extends Operation implements
        IXstEventObserver, IReversibleOp {
    
    protected static final Class<?>[] EVENT_INTERFACES = new Class[] {
            IHardwareInputEvent.class, IDtvHardwareEvent.class};
    protected static final IXstEventType[] EVENTS = new IXstEventType[] {
            AuthEventType.RESPONSE, DtvHardwareEventType.UNEXPECTED_DRAWER_OPEN,
            DtvHardwareEventType.DRAWER_CLOSED};
    protected static final IXstDataActionKey MANUAL_AUTH = XstDataActionKey
            .valueOf("MANUAL_AUTH");
    protected static final IXstDataActionKey RETRY = XstDataActionKey
            .valueOf("RETRY");
    private static final Logger LOGGER = LogManager
            .getLogger(AbstractAuthorizeOp.class);
    protected static final IOpState ASKING_TO_CANCEL = new OpState(
            "ASKING_TO_CANCEL");
    protected static final IOpState ASKING_TO_SUSPEND = new OpState(
            "ASKING_TO_SUSPEND");
    protected static final IOpState COMPLETE = new OpState("COMPLETE");
    protected static final IOpState PRINTING_END_RCPTS = new OpState(
            "PRINTING_END_RCPTS");
    protected static final IOpState PRINTING_PRE_RCPTS = new OpState(
            "PRINTING_PRE_RCPTS");
    protected static final IOpState PROCESSING = new OpState("PROCESSING");
    protected static final IOpState SHOWING_FAILED = new OpState(
            "SHOWING_FAILED");
    protected static final IOpState SHOWING_GET_MANUAL_AUTH = new OpState(
            "SHOWING_GET_MANUAL_AUTH");
    protected static final IOpState SHOWING_NEED_MORE_INFO = new OpState(
            "SHOWING_NEED_MORE_INFO");
    /**
     * Unlike the states above, these are per-instance objects, and the state checks compare them
     * by reference.
     */
    protected final IOpState PROCESSING_UNEXPECTED_OPEN_CASHDRAWER = new OpState(
            "PROCESSING_UNEXPECTED_OPEN_CASHDRAWER");
    protected final IOpState CANCEL_AFTER_UNEXPECTED_OPEN_CASHDRAWER = new OpState(
            "CANCEL_AFTER_UNEXPECTED_OPEN_CASHDRAWER");
    protected final IOpState REDISPLAY_GET_MANUAL_AUTH = new OpState(
            "REDISPLAY_GET_MANUAL_AUTH");
    protected final IXstEventType[] eventTypes_;
    private final Eventor eventor = new DefaultEventor(new EventDescriptor(
            IDtvHardwareEvent.class));
    private String additionalMessage_ = null;
    private Eventor _transModificationEventor = null;
    private OpChainKey suspendChainKey_ = OpChainKey
            .valueOf("SUSPEND_TRANSACTION");
    private IAuthProcess _authProcess;
    private IAuthResponse _currentResponse;

    @Inject
    protected IRcptBuilder _rcptBuilder;
    @Inject
    private ITrainingModeHelper _trainingModeHelper;
    @Inject
    protected IAuthFactory _authFactory;

    /**
     * Constructor.
     */
    public AbstractAuthorizeOp() {
        // The set drops event types listed twice, and the resulting array order is not defined.
        // getAdditionalObservedEvents runs before any subclass constructor body, so overrides must
        // not depend on subclass instance fields.
        Collection<IXstEventType> evtTypes = new HashSet<>(Arrays.asList(EVENTS));
        evtTypes.addAll(this.getAdditionalObservedEvents());
        eventTypes_ = evtTypes.toArray(new IXstEventType[evtTypes.size()]);
    }

    /**
     * Cancels in progress payment authorization.
     * 
     * @return <code>false</code> while an unexpected cash drawer open is
     *         pending, otherwise <code>true</code> after voiding.
     */
    public boolean canceling() {
        // The state is set before the drawer check, so handleOpExec can see that a cancel is
        // pending while the drawer is open.
        setOpState(ASKING_TO_CANCEL);

        if (getScopedValue(ValueKeys.UNEXPECTED_OPEN_CASHDRAWER) != null) {
            // We are waiting for cashdrawer to close to complete op so we call
            // reversal again once cash drawer has been closed if user chose to
            // continue un-doing.
            return false;
        }

        handleVoid();
        return true;
    }
    /** {@inheritDoc} */
    @Override
    public Class<?>[] getObservedEventInterfaces() {
        return EVENT_INTERFACES;
    }
    /**
     * Returns the observed event types.
     * 
     * @return an array of IXstEventType
     */
    public final IXstEventType[] getObservedEvents() {
        return eventTypes_;
    }
    /**
     * Called by the session to process an auth operation.
     * 
     * @return an IOpResponse
     */
    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        if (_trainingModeHelper.isTrainingMode() && !isTrainingModeManaged()) {
            return handleTrainingMode();
        }
        // Re-entry after the NO_SALE_MANUAL chain stacked by handleUnexpectedOpenCashdrawer. A
        // stored successful response that was held back for the drawer is finished here; anything
        // else ends the op.
        if (PROCESSING_UNEXPECTED_OPEN_CASHDRAWER == getOpState()) {
            if (getCurrentResponse().isSuccess()) {
                return handleSuccess(getCurrentResponse());
            } else {
                return HELPER.completeResponse();
            }
        }
        // Cancel was requested while a drawer-open event was pending, so canceling() returned
        // false. The no-sale chain runs first, and the reversal follows on the next exec.
        if (ASKING_TO_CANCEL == getOpState()
                && null != getScopedValue(ValueKeys.UNEXPECTED_OPEN_CASHDRAWER)) {
            IOpResponse response = handleUnexpectedOpenCashdrawer(null);
            // handleUnexpectedOpenCashdrawer sets PROCESSING_UNEXPECTED_OPEN_CASHDRAWER itself, so
            // this state must be set after that call. The next exec then lands in the branch below
            // and finishes the reversal.
            setOpState(CANCEL_AFTER_UNEXPECTED_OPEN_CASHDRAWER);
            return response;
        } else if (CANCEL_AFTER_UNEXPECTED_OPEN_CASHDRAWER == getOpState()) {
            // Restore ASKING_TO_CANCEL so that isApplicableToReverse and later handling see the
            // cancel in progress before the void.
            setOpState(ASKING_TO_CANCEL);
            return handleOpReverse(argEvent);
        }
        // EXIT is checked before any state handling, so it aborts from every state not caught
        // above.
        if (argEvent instanceof IXstDataAction) {
            IXstDataAction action = (IXstDataAction) argEvent;
            IXstActionKey actionKey = action.getActionKey();
            if (FormConstants.EXIT == actionKey) {
                return handleAbort();
            }
        }

        // Auth responses and hardware input are dispatched here whatever the current state. A
        // response that arrives while a cancel or suspend prompt is showing is therefore still
        // handled.
        if (argEvent instanceof IAuthResponse) {
            return handleAuthResponse((IAuthResponse) argEvent);
        }
        if (argEvent instanceof IHardwareInputEvent) {
            return handleHardwareEvent((IHardwareInputEvent<?>) argEvent);
        }
        // A drawer open before any response has arrived is remembered in scope rather than handled
        // now. The event then still falls through to handlePostPrompt, which logs it and waits.
        // The stored event is acted on once a successful response comes in.
        if ((argEvent instanceof IDtvHardwareEvent)
                && (PROCESSING == getOpState())
                && (null == getCurrentResponse())
                && DtvHardwareEventType.UNEXPECTED_DRAWER_OPEN
                        .equals(argEvent.getType())) {
            setScopedValue(ValueKeys.UNEXPECTED_OPEN_CASHDRAWER,
                    (IDtvHardwareEvent) argEvent);
        }

        return handleBasedOnState(argEvent);
    }
    /** {@inheritDoc} */
    @Override
    public final IOpResponse handleOpReverse(IXstEvent argEvent) {
        handleVoid();
        // The eventor is created on the first reversal and reused afterwards. It needs
        // _transactionScope to be available by then.
        if (_transModificationEventor == null) {
            _transModificationEventor = new DefaultEventor(
                    _transactionScope.getEventSource());
        }
        // Posted after handleVoid, so listeners see the transaction with the authorization already
        // voided.
        _transModificationEventor.post(TransactionScope.TRANSACTION_MODIFIED);
        // If a drawer-open event is stored, it is consumed here. Otherwise this returns a complete
        // response.
        return handleUnexpectedOpenCashdrawer(null);
    }
    /**
     * @return <code>true</code> if not complete and op doesn't prevent
     *         reversal.
     */
    @Override
    public final boolean isApplicableToReverse() {
        // A completed op is never reversed, whatever isApplicableToReverseImpl returns.
        return !this.isComplete() && isApplicableToReverseImpl();
    }
    /**
     * Sets a extended parameter. Handles "AdditionalMessageTranslatable" and
     * "SuspendChain".
     */
    @Override
    public void setParameter(String argName, String argValue) {
        // Parameter names match ignoring case. SuspendChain replaces the default
        // SUSPEND_TRANSACTION chain.
        if ("SuspendChain".equalsIgnoreCase(argName)) {
            suspendChainKey_ = OpChainKey.valueOf(argValue);
        } else if ("AdditionalMessageTranslatable".equalsIgnoreCase(argName)) {
            // Hold onto the key; it is turned into a translatable when used.
            additionalMessage_ = argValue;
        } else {
            super.setParameter(argName, argValue);
        }
    }
    /**
     * Builds and returns the auth processor to use for this request.
     * 
     * @return an IAuthProcess
     */
    protected abstract IAuthProcess buildAuthProcessor();
    /**
     * Called by handleInitialState to build the request object.
     * 
     * @return an IAuthRequest
     */
    protected abstract IAuthRequest buildAuthRequest();
    protected Set<? extends IXstEventType> getAdditionalObservedEvents() {
        return Collections.emptySet();
    }
    /**
     * Returns the auth processor locally cached for this request.
     * 
     * @return an IAuthProcess
     */
    protected IAuthProcess getAuthProcess() {
        return _authProcess;
    }
    /**
     * Called by the various state handlers methods below. Based on if the auth
     * operation at hand allows cancel to be selected, two things occur: the
     * user is asked if they want to cancel, or they are told that a
     * transaction is processing.
     * 
     * @param authRequest
     *            An IAuthRequest.
     * @return An IOpResponse.
     */
    protected IOpResponse getCancelQuestionResponse(
            IAuthRequest authRequest) {
        if (isCancelAllowed(authRequest)) {
            setOpState(ASKING_TO_CANCEL);
            return HELPER.getPromptResponse("CONFIRM_CANCEL_PENDING_AUTHORIZATION",
                    new IFormattable[0]);
        } else {
            return getProcessingResponse(authRequest);
        }
    }
    /**
     * Gets the auth request currently being processed.
     * 
     * @return an IAuthRequest
     */
    protected IAuthRequest getCurrentAuthRequest() {
        return getScopedValue(ValueKeys.CURRENT_AUTH_REQUEST);
    }
    /**
     * @return Returns the currentResponse.
     */
    protected IAuthResponse getCurrentResponse() {
        return _currentResponse;
    }
    protected DataActionGroupKey getFailedDataActionGroup(IAuthResponse argResponse) {
        DataActionGroupKey actionGroup = argResponse.getDataActionGroup();
        // Responses without their own action group get the default group.
        if (actionGroup == null) {
            actionGroup = DataActionGroupKey.DEFAULT;
        }
        return actionGroup;
    }
    /**
     * @return Object for which to generate pre-receipt.
     */
    protected Object getPreReceiptTarget() {
        return null;
    }
    /**
     * Called to get a processing response. Shows the processing form,
     * offering cancellation if allowed.
     * 
     * @param authRequest
     *            An IAuthRequest.
     * @return An IOpResponse.
     */
    protected IOpResponse getProcessingResponse(
            IAuthRequest authRequest) {
        setOpState(PROCESSING);

        DataActionGroupKey actionGroup;

        // When cancel is not allowed, the NO_SKIP group keeps the user from skipping out of the
        // processing form.
        if (isCancelAllowed(authRequest)) {
            actionGroup = DataActionGroupKey.DEFAULT;
        } else {

            // disable skip key
            actionGroup = DataActionGroupKey.NO_SKIP;
        }

        return HELPER.getShowFormResponse("AUTH_PROCESSING", new TenderAuthEditModel(
                authRequest), actionGroup);
    }
    protected OpChainKey getSuspendChainKey() {
        return suspendChainKey_;
    }
    /**
     * Handle "EXIT" action.
     * 
     * @return An IOpResponse.
     */
    protected IOpResponse handleAbort() {
        IAuthProcess p = getAuthProcess();
        IAuthRequest r = getCurrentAuthRequest();

        // EXIT before a processor or request exists, for example during pre-receipt printing, goes
        // straight to the void.
        if (p == null || r == null) {
            return handleVoid();
        }

        IOpState state = getOpState();
        // A processor that disallows cancel only blocks EXIT while in PROCESSING. In other states,
        // such as SHOWING_FAILED, the request is cancelled below.
        if (!p.isCancelAuthAllowed(r) && (state.equals(PROCESSING))) {
            // wait for response, we can't clear this out in this state
            return HELPER.waitResponse();
        } else if (r instanceof ISuspendableAuthRequest) {
            ISuspendableAuthRequest request = (ISuspendableAuthRequest) r;
            if (request.isPending()) {
                // For a pending suspendable request the cancel is deferred. handleSuspend cancels
                // it on YES, and any other answer falls back to the cancel prompt.
                setOpState(ASKING_TO_SUSPEND);
                return HELPER.getPromptResponse("CONFIRM_SUSPEND_TRANSACTION",
                        new IFormattable[0]);
            }
        }
        p.cancelRequest(r);
        return handleVoid();
    }
    /**
     * Handles a response from an auth processor. Prints any receipts for the
     * response first, then handles it as a success, as needing more
     * information, or as a failure.
     * 
     * @param argResponse
     *            An IAuthResponse.
     * @return An IOpResponse, based on the response.
     */
    protected IOpResponse handleAuthResponse(IAuthResponse argResponse) {
        // The response must be stored before printing. When the PRINT_ITEMS chain returns,
        // handleBasedOnState re-enters here with getCurrentResponse().
        setCurrentResponse(argResponse);
        // The state guard makes receipts print only once per response. On re-entry in
        // PRINTING_END_RCPTS the printing is skipped and the response is dispatched.
        if ((PRINTING_END_RCPTS != getOpState())) {
            IRcpt[] rcpts = _rcptBuilder.getRcpts(argResponse);

            if ((rcpts != null) && (rcpts.length > 0)) {
                this.setOpState(PRINTING_END_RCPTS);
                setScopedValue(ValueKeys.CURRENT_RECEIPTS_STACK,
                        new RcptStack(rcpts));
                return HELPER.getWaitStackChainResponse(OpChainKey
                        .valueOf("PRINT_ITEMS"));
            }
        }
        if (argResponse.isSuccess()) {
            // A drawer opened while processing takes precedence over success. The no-sale chain
            // runs first, and handleSuccess is called when handleOpExec re-enters in
            // PROCESSING_UNEXPECTED_OPEN_CASHDRAWER.
            if (null != getScopedValue(ValueKeys.UNEXPECTED_OPEN_CASHDRAWER)) {
                return handleUnexpectedOpenCashdrawer(null);
            } else {
                return handleSuccess(argResponse);
            }
        } else if (isNeedingMoreInfo(argResponse)) {
            return this.handleNeedMoreInfo(argResponse);
        } else /* default to failed */{
            return this.handleFailed(argResponse);
        }

    }
    /**
     * Examines the current operation state and takes action accordingly.
     * 
     * @param argEvent
     *            An IXstEvent.
     * @return An IOpResponse.
     */
    protected IOpResponse handleBasedOnState(IXstEvent argEvent) {
        IOpState state = getOpState();
        if (state == null) {
            return handleInitialState();
        }
        // COMPLETE is only reached after a success message prompt. The op finishes here, running
        // the no-sale chain first if a drawer event is stored.
        if (this.getOpState() == COMPLETE) {
            return handleUnexpectedOpenCashdrawer(null);
        }
        if (PRINTING_END_RCPTS == state) {
            return handleAuthResponse(getCurrentResponse());
        }
        if (PRINTING_PRE_RCPTS == state) {
            return handleInitialState();
        } else {
            return handlePostPrompt(argEvent, state);
        }
    }
    /**
     * Waits for a response to a prompt to cancel. If data action key is YES,
     * cancels the request and calls {@link #handleVoid()}. Otherwise, returns
     * a processing response.
     * 
     * @param argEvent
     *            An IXstEvent.
     * @return An IOpResponse.
     */
    protected IOpResponse handleCancelQuestionResponse(IXstEvent argEvent) {
        if (argEvent instanceof IXstDataAction) {
            IXstActionKey actionKey = ((IXstDataAction) argEvent)
                    .getActionKey();
            IAuthRequest request = getCurrentAuthRequest();
            if (XstDataActionKey.YES.equals(actionKey)) {
                IAuthProcess p = getAuthProcess();
                p.cancelRequest(request);
                return handleVoid();
            } else {
                // Any answer other than YES only redisplays the processing form. The request
                // already submitted is not sent again.
                return getProcessingResponse(request);
            }
        } else {
            // Non-action events wait, but auth responses never reach here because handleOpExec
            // dispatches them first.
            return HELPER.waitResponse();
        }
    }
    /**
     * Handles a failed response. This involves prompting the user
     * appropriately, or going directly to manual auth when the response
     * offers an automatic manual auth.
     * 
     * @param argResponse
     *            An IAuthResponse.
     * @return An IOpResponse.
     */
    protected IOpResponse handleFailed(IAuthResponse argResponse) {
        // The saved tender input is cleared on every failure, including the AUTO_MANUAL path.
        _transactionScope.clearValue(TransactionScopeKeys.SAVED_TENDER_INPUT);
        // With AUTO_MANUAL offered, the failed form is skipped entirely, and manual auth
        // validation decides the next step.
        if (Arrays.<Object>asList(argResponse.getAvailableActions()).contains(
                AuthFailedActionType.AUTO_MANUAL)) {
            // if we have an auto & manual auth as an option then ignore
            // the auth failed prompt
            // and go directly to the manual auth
            return handleManualAuth();
        } else {
            setOpState(SHOWING_FAILED);
            DataActionGroupKey actionGroup = this
                    .getFailedDataActionGroup(argResponse);
            TenderAuthEditModel editModel = makeEditModel(argResponse);
            return HELPER.getShowFormResponse("AUTH_FAILED", editModel,
                    actionGroup);
        }
    }
    /**
     * Called by base hardware event processor.
     * 
     * @param argEvent
     *            An IHardwareInputEvent.
     * @return An IOpResponse. Defaults to a wait response.
     */
    protected IOpResponse handleHardwareEvent(IHardwareInputEvent<?> argEvent) {
        // discard any events from hardware devices
        return HELPER.waitResponse();
    }
    protected IOpResponse handleInitialState() {
        // Same one-time pattern as end receipts. After the PRINT_ITEMS chain returns in
        // PRINTING_PRE_RCPTS, the print is skipped and the request is built. A null target or an
        // empty receipt array skips printing.
        if (PRINTING_PRE_RCPTS != getOpState()) {
            Object preReceiptTarget = getPreReceiptTarget();
            if (preReceiptTarget != null) {
                IRcpt[] rcpts = _rcptBuilder.getRcpts(preReceiptTarget);
                if ((rcpts != null) && (rcpts.length > 0)) {
                    // Set as much state as possible prior to print
                    setOpState(PRINTING_PRE_RCPTS);
                    setScopedValue(ValueKeys.CURRENT_RECEIPTS_STACK,
                            new RcptStack(rcpts));
                    return HELPER.getWaitStackChainResponse(OpChainKey
                            .valueOf("PRINT_ITEMS"));
                }
            }
        }
        // The processor is stored before buildAuthRequest runs, so subclasses can reach it through
        // getAuthProcess while building the request.
        IAuthProcess authProcess = buildAuthProcessor();
        this.setAuthProcess(authProcess);
        IAuthRequest authRequest = buildAuthRequest();
        // A null request ends the op without submitting anything. The processor built above stays
        // set.
        if (authRequest == null) {
            return HELPER.completeResponse();
        }
        setCurrentAuthRequest(authRequest);
        return this.handleProcess(authRequest);

    }
    /**
     * Prompts for details needed to process a manual authorization.
     * 
     * @return An IOpResponse.
     */
    protected IOpResponse handleManualAuth() {
        IAuthProcess p = getAuthProcess();
        IAuthRequest request = getCurrentAuthRequest();
        // On a refusal, the state moves to SHOWING_FAILED. The user's reply is then handled as a
        // failed-form action, where RETRY, MANUAL_AUTH or anything else aborts.
        IValidationResult r = p.validateManualAuthAllowed(request);
        if (!r.isValid()) {
            setOpState(SHOWING_FAILED);
            return HELPER.getPromptResponse("MANUAL_AUTH_NOT_ALLOWED",
                    new IFormattable[] {r.getMessage()});
        }
        // The processor may return a different request object. It replaces the stored current
        // request so that later handlers use it.
        request = p.getManualAuthInfo(request);
        setCurrentAuthRequest(request);
        setOpState(SHOWING_GET_MANUAL_AUTH);
        IAuthInfo manualAuthInfo = request.getMoreAuthInfo();
        MoreAuthInfoEditModel model = new MoreAuthInfoEditModel(manualAuthInfo);
        return HELPER.getShowFormResponse("AUTH_MORE_INFO", model);
    }
    protected IOpResponse handleManualAuthInfoResponse(IXstEvent argEvent) {
        // Unlike handleMoreInfoResponse, a null event here only waits and does not redisplay the
        // form.
        if (argEvent == null) {
            return HELPER.waitResponse();
        }
        if (argEvent instanceof IDtvHardwareEvent
                && DtvHardwareEventType.UNEXPECTED_DRAWER_OPEN
                        .equals(argEvent.getType())) {
            IOpResponse response = handleUnexpectedOpenCashdrawer(argEvent);
            setOpState(REDISPLAY_GET_MANUAL_AUTH);
            return response;
        }
        // The event data is assumed to be the MoreAuthInfoEditModel of the form shown; any other
        // type fails the cast.
        MoreAuthInfoEditModel model = (MoreAuthInfoEditModel) argEvent
                .getData();
        IAuthRequest request = getCurrentAuthRequest();
        // The processing form is built, and the state set to PROCESSING, before the request is
        // submitted. This is the same order as handleProcess.
        IOpResponse response = getProcessingResponse(request);
        request.setMoreAuthInfo(model.getMoreAuthInfo());
        getAuthProcess().processRequest(request);
        return response;
    }

    protected IOpResponse handleMoreInfoResponse(IXstEvent argEvent) {
        if (argEvent == null) {
            // A null event redisplays the more-info form from the stored response.
            return handleNeedMoreInfo(getCurrentResponse());
        }
        if (argEvent instanceof IDtvHardwareEvent
                && DtvHardwareEventType.UNEXPECTED_DRAWER_OPEN
                        .equals(argEvent.getType())) {
            IOpResponse response = handleUnexpectedOpenCashdrawer(argEvent);
            // After the no-sale chain, a null event in this state rebuilds the more-info form.
            setOpState(SHOWING_NEED_MORE_INFO);
            return response;
        }
        MoreAuthInfoEditModel model = (MoreAuthInfoEditModel) argEvent
                .getData();
        IAuthRequest request = getCurrentAuthRequest();
        IOpResponse response = getProcessingResponse(request);
        request.setMoreAuthInfo(model.getMoreAuthInfo());
        getAuthProcess().processRequest(request);
        return response;
    }
    protected IOpResponse handleNeedMoreInfo(IAuthResponse argResponse) {
        setOpState(SHOWING_NEED_MORE_INFO);
        IAuthInfo moreAuthInfo = argResponse.getRequiredInfo();
        MoreAuthInfoEditModel model = new MoreAuthInfoEditModel(moreAuthInfo);
        return HELPER.getShowFormResponse("AUTH_MORE_INFO", model);
    }
    /**
     * Called by {@link #handleBasedOnState(IXstEvent)} to process events when
     * the op state is not null and not one of the receipt printing or complete
     * states.
     * 
     * @param argEvent
     *            An IXstEvent; may be null
     * @param argState
     *            An IOpState.
     * @return An IOpResponse.
     */
    protected IOpResponse handlePostPrompt(IXstEvent argEvent, IOpState argState) {

        if (SHOWING_FAILED == argState) {
            // A null event with a stored response re-runs handleAuthResponse from the start.
            // Because the state is not PRINTING_END_RCPTS, that run checks for receipts again
            // before rebuilding the failed form.
            if (argEvent == null && getCurrentResponse() != null) {
                return handleAuthResponse(getCurrentResponse());
            }
            return handleShowingFailedResponse(argEvent);
        }
        if (SHOWING_NEED_MORE_INFO == argState) {
            return handleMoreInfoResponse(argEvent);
        }
        if (SHOWING_GET_MANUAL_AUTH == argState) {
            return handleManualAuthInfoResponse(argEvent);
        }
        if (PROCESSING == argState) {
            if (argEvent instanceof IDtvHardwareEvent
                    && DtvHardwareEventType.UNEXPECTED_DRAWER_OPEN
                            .equals(argEvent.getType())) {
                // Both branches end with a warn and a wait, so a drawer event here is only
                // recorded. It is acted on when the response is handled.
                if (getCurrentResponse() != null) {
                    // If auth completed and is still processing its final
                    // response but cash drawer opened ,save drawer open event
                    setScopedValue(
                            ValueKeys.UNEXPECTED_OPEN_CASHDRAWER,
                            (IDtvHardwareEvent) argEvent);
                }
            }
            LOGGER.warn("unexpected event " + argEvent);
            return HELPER.waitResponse();
        }
        if (ASKING_TO_SUSPEND == argState) {
            return handleSuspendQuestionResponse(argEvent);
        }
        if (ASKING_TO_CANCEL == argState) {
            return handleCancelQuestionResponse(argEvent);
        }
        // Return from the no-sale chain while manual auth was open. Validation and
        // getManualAuthInfo run again before the form is shown.
        if (REDISPLAY_GET_MANUAL_AUTH == argState) {
            return handleManualAuth();
        }
        // Reached in states not listed above, such as COMPLETE-like custom states. A null event
        // re-dispatches the stored response or waits.
        if (argEvent == null) {
            if (getCurrentResponse() != null) {
                return handleAuthResponse(getCurrentResponse());
            }
            return HELPER.waitResponse();
        }

        // need to handle any other state if this point unexpectedly reached
        LOGGER.warn("unexpected state " + argState);
        return HELPER.errorNotifyResponse();

    }
    /**
     * Starts processing request.
     * 
     * @param argAuthRequest
     *            An IAuthRequest.
     * @return An IOpResponse.
     */
    protected IOpResponse handleProcess(IAuthRequest argAuthRequest) {
        IOpResponse response = getProcessingResponse(argAuthRequest);

        IAuthProcess process = this.getAuthProcess();
        process.processRequest(argAuthRequest);

        return response;
    }
    /**
     * Handles the user's choice on the auth failed form: retry, manual auth,
     * or abort.
     * 
     * @param argEvent
     *            An IXstEvent.
     * @return An IOpResponse.
     */
    protected IOpResponse handleShowingFailedResponse(IXstEvent argEvent) {
        if (argEvent instanceof IXstDataAction) {
            IXstDataAction action = (IXstDataAction) argEvent;

            IXstActionKey actionKey = action.getActionKey();
            // Keys are compared by reference with the constants above.
            if (RETRY == actionKey) {
                IAuthRequest request = this.getCurrentAuthRequest();
                // The host list is reset before the same request is resubmitted, so a request
                // without a host list is retried as is.
                HostList hostList = request.getHostList();
                if (hostList != null) {
                    hostList.reset();
                }
                return handleProcess(request);
            } else if (MANUAL_AUTH == actionKey) {
                return this.handleManualAuth();
            } else /* default to exit */{
                LOGGER.warn("unexpected data action key [" + actionKey + "]");
                // Any key other than RETRY or MANUAL_AUTH, including EXIT, is treated as abort.
                return handleAbort();
            }
        } else if (argEvent instanceof IDtvHardwareEvent
                && DtvHardwareEventType.UNEXPECTED_DRAWER_OPEN
                        .equals(argEvent.getType())) {
            IOpResponse response = handleUnexpectedOpenCashdrawer(argEvent);
            // Returning to SHOWING_FAILED lets a null event on re-entry redisplay the failed form.
            setOpState(SHOWING_FAILED);
            return response;
        } else {
            LOGGER.warn("unexpected event " + argEvent);
            return HELPER.silentErrorResponse();
        }
    }
    /**
     * Handles a successful response from an authorization.
     * 
     * @param argResponse
     *            An IAuthResponse.
     * @return this op response
     */
    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        IFormattable msg = argResponse.getMessage();
        if (msg != null) {
            // COMPLETE is set only when a message is shown. The next event then ends the op
            // through the drawer check in handleBasedOnState.
            setOpState(COMPLETE);
            return HELPER.getPromptResponse("AUTH_SUCCESS_MESSAGE",
                    new IFormattable[] {msg});
        }
        return HELPER.completeResponse();
    }
    /**
     * Handles suspend chain
     * 
     * @param argEvent
     *            An IXstEvent.
     * @return An IOpResponse.
     */
    protected IOpResponse handleSuspend(IXstEvent argEvent) {
        // perform suspension (call suspend on suspendable request type)
        IAuthProcess p = getAuthProcess();
        IAuthRequest authRequest = this.getCurrentAuthRequest();
        // The request is cancelled before it is suspended. A request that is not suspendable is
        // only cancelled, and the suspend chain still starts.
        p.cancelRequest(authRequest);
        if (authRequest instanceof ISuspendableAuthRequest) {
            ISuspendableAuthRequest request = (ISuspendableAuthRequest) authRequest;
            request.suspend(TransactionHelper.getPersistables());
        }
        return HELPER.getStartChainResponse(getSuspendChainKey());
    }
    /**
     * If the data action key is YES will run the suspend chain.
     * 
     * @param argEvent
     *            An IXstEvent.
     * @return An IOpResponse.
     */
    protected IOpResponse handleSuspendQuestionResponse(IXstEvent argEvent) {
        if (argEvent instanceof IXstDataAction) {
            IXstActionKey actionKey = ((IXstDataAction) argEvent)
                    .getActionKey();
            if (XstDataActionKey.YES.equals(actionKey)) {
                return this.handleSuspend(argEvent);
            } else {
                return getCancelQuestionResponse(this.getCurrentAuthRequest());
            }
        } else {
            return HELPER.waitResponse();
        }
    }
    /**
     * Called by by {@link #handleOpExec(IXstEvent)} if necessary when the
     * session is in training mode (
     * {@link ITrainingModeHelper#isTrainingMode()}).
     * 
     * @return an IOpResponse.
     */
    protected abstract IOpResponse handleTrainingMode();
    /**
     * Handles the unexpected cash drawer open.
     * 
     * @param argEvent
     *            An IXstEvent
     */
    protected IOpResponse handleUnexpectedOpenCashdrawer(IXstEvent argEvent) {
        IDtvHardwareEvent openCashdrawer = getScopedValue(ValueKeys.UNEXPECTED_OPEN_CASHDRAWER);
        // Four cases. With no stored and no passed event, the op completes without the no-sale
        // chain. A stored event with no argument is consumed and cleared. A passed event is used
        // when none is stored. When both exist, the stored one is used and stays in scope.
        if (openCashdrawer == null && argEvent == null) {
            return HELPER.completeResponse();
        } else if (openCashdrawer != null && argEvent == null) {
            setScopedValue(ValueKeys.UNEXPECTED_OPEN_CASHDRAWER, null);
        } else if (openCashdrawer == null) {
            openCashdrawer = (IDtvHardwareEvent) argEvent;
        }
        // Callers that must come back to a prompt overwrite this state after the call returns, for
        // example SHOWING_FAILED, SHOWING_NEED_MORE_INFO and REDISPLAY_GET_MANUAL_AUTH.
        setOpState(PROCESSING_UNEXPECTED_OPEN_CASHDRAWER);
        // The drawer event is re-posted to hardware-event listeners before the NO_SALE_MANUAL
        // chain is stacked.
        eventor.post(IDtvHardwareEvent.class, openCashdrawer);
        return HELPER.getCompleteStackChainResponse(OpChainKey
                .valueOf("NO_SALE_MANUAL"));
    }
    /**
     * Rolls back the authorization.
     * 
     * @return An IOpResponse.
     */
    protected abstract IOpResponse handleVoid();
    /**
     * If false, the op will not attempt to reverse. Defaults to true.
     * 
     * @return <code>true</code>
     */
    protected boolean isApplicableToReverseImpl() {
        return true;
    }
    /**
     * If <code>true</code>, then the operation allows cancelation before the
     * authorization has been completed.
     * 
     * @param argAuthRequest
     *            An {@link IAuthRequest}.
     * @return Defaults to result of
     *         {@link IAuthProcess#isCancelAuthAllowed(IAuthRequest)} called on
     *         this object's {@link #getAuthProcess() auth processor}).
     */
    protected boolean isCancelAllowed(IAuthRequest argAuthRequest) {
        return getAuthProcess().isCancelAuthAllowed(argAuthRequest);
    }
    /**
     * Decides whether the response means more information is required.
     * Defaults to <code>false</code>.
     * 
     * @param argResponse
     *            the response from the host
     * @return true if more info required
     */
    protected boolean isNeedingMoreInfo(IAuthResponse argResponse) {
        return false;
    }
    /**
     * Called by {@link #handleOpExec} if necessary to determine if the
     * operation supports training mode. Defaults to <code>false</code>.
     * 
     * @return if the operation supports training mode
     */
    protected boolean isTrainingModeManaged() {
        return false;
    }
    protected TenderAuthEditModel makeEditModel(IAuthResponse argResponse) {
        // additionalMessage_ holds a translation key, and the response message is passed as its
        // argument. The result is used only when a key was configured.
        IFormattable message = _formattables.getTranslatable(additionalMessage_,
                new IFormattable[] {argResponse.getMessage()});
        return new TenderAuthEditModel(argResponse, (additionalMessage_ != null
                ? message
                : null));
    }
    /**
     * Sets the auth processor.
     * 
     * @param argAuthProcess
     *            An IAuthProcess.
     */
    protected void setAuthProcess(IAuthProcess argAuthProcess) {
        _authProcess = argAuthProcess;
    }
    /**
     * Sets the current auth request.
     * 
     * @param authRequest
     *            An IAuthRequest.
     */
    protected void setCurrentAuthRequest(IAuthRequest authRequest) {
        setScopedValue(ValueKeys.CURRENT_AUTH_REQUEST, authRequest);
    }
    /**
     * @param argCurrentResponse
     *            The current response to set.
     */
    protected void setCurrentResponse(IAuthResponse argCurrentResponse) {
        _currentResponse = argCurrentResponse;
    }
}
