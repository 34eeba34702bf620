/*
 * Decides whether a credit/debit tender line is tendered as debit or as a non-debit tender, using
 * a BIN lookup authorization followed by a yes/no prompt. On the first run, when there is no op
 * state, it builds or reuses a BIN lookup request kept in scope, shows a processing form and sends
 * the request to the configured auth process. The auth response event comes back through
 * handleOpExec, and a recommendation or a failure picks the debit or the credit prompt, recording
 * which one in the op state. The operator's YES, NO or CANCEL action is then routed by that state
 * to set the tender id on the line. Training mode skips the lookup and shows the configured
 * default prompt.
 */
package dtv.tenderauth.impl.op;

import dtv.hardware.events.IHardwareInputEvent;
import dtv.pos.common.ConfigurationMgr;
import dtv.pos.common.FormKey;
import dtv.pos.common.PromptKey;
import dtv.pos.framework.action.XstDataAction;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.framework.op.OpState;
import dtv.pos.framework.op.Operation;
import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.pos.iframework.action.IXstDataActionKey;
import dtv.pos.iframework.assistance.ITrainingModeHelper;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventObserver;
import dtv.pos.iframework.event.IXstEventType;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.IOpState;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.spring.ValueKeys;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthFactory;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.event.AuthEventType;
import dtv.tenderauth.impl.form.TenderAuthEditModel;
import dtv.tenderauth.impl.xpay.IXpayBINSmartLookupResponse;
import dtv.util.StringTrimType;
import dtv.util.StringUtils;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("nls")
public class BINSmartLookupOp extends Operation implements IXstEventObserver {
    /**
     * Auth response events are always observed, so the lookup result re-enters this op through
     * handleOpExec.
     */
    protected static final IXstEventType[] EVENTS = new IXstEventType[]{AuthEventType.RESPONSE};
    private static final Logger logger_ = LogManager.getLogger(BINSmartLookupOp.class);

    /**
     * These states are instance fields and handlePostPrompt compares them by reference, so
     * setOpState must be given these same objects.
     */
    protected final IOpState ASKING_CREDIT = new OpState("ASKING_CREDIT");
    protected final IOpState ASKING_DEBIT = new OpState("ASKING_DEBIT");
    protected final IOpState PROCESSING = new OpState("PROCESSING");

    private final PromptKey ASK_CREDIT = PromptKey.valueOf("BINSMART_ASK_CREDIT");
    private final PromptKey ASK_DEBIT = PromptKey.valueOf("BINSMART_ASK_DEBIT");

    private final IXstEventType[] eventTypes_;

    /**
     * Compared case-insensitively against the parts of the recommendation and against the
     * configured default on error.
     */
    private final String DEBIT = "DEBIT";
    // These are not configurable
    private final String CREDIT = "CREDIT";
    private final String CORPORATE = "CORPORATE";

    /**
     * Assigned in handleInitialState before handleProcess calls processRequest on it.
     */
    private IAuthProcess _authProcess = null;

    @Inject private TenderHelper _tenderHelper;
    @Inject private ITrainingModeHelper _trainingModeHelper;
    @Inject private IAuthFactory _authFactory;

    /**
     * Runs getAdditionalObservedEvents during construction and merges its result into a set, so an
     * event type a subclass repeats is observed once.
     */
    public BINSmartLookupOp() {
        Collection<IXstEventType> evtTypes = new HashSet<>(Arrays.asList(EVENTS));
        evtTypes.addAll(getAdditionalObservedEvents());
        eventTypes_ = evtTypes.toArray(new IXstEventType[evtTypes.size()]);
    }

    @Override
    public final IXstEventType[] getObservedEvents() {
        return eventTypes_;
    }

    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        // Auth responses are handled before the state is looked at, whatever state the op is in.
        if (argEvent instanceof IAuthResponse) {
            return handleAuthResponse((IAuthResponse) argEvent);
        }
        return handleBasedOnState(argEvent);
    }

    @Override
    public boolean isOperationApplicable() {
        return ConfigurationMgr.isBINSmartLookupEnabled();
    }

    protected Set<? extends IXstEventType> getAdditionalObservedEvents() {
        return Collections.emptySet();
    }

    protected IAuthProcess getAuthProcessor() {
        return _authFactory.getAuthProcess(ConfigurationMgr.getBINSmartLookupAuthMethodCode());
    }

    protected IAuthRequest getAuthRequest() {
        // The scoped request is reused only if it was made for this same tender line object;
        // otherwise a new BINSMART_LOOKUP request is made.
        IAuthRequest req = getScopedValue(ValueKeys.CURRENT_AUTH_REQUEST);
        TenderUsageCodeType tenderUsage = getScopedValue(ValueKeys.CURRENT_TENDER_USAGE_CODE);
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        IAuthorizableTenderLineItem tl = (IAuthorizableTenderLineItem) tenderLine;
        // The line's authorization method code is switched to the BIN lookup code before any
        // request is built for it.
        tl.setAuthorizationMethodCode(ConfigurationMgr.getBINSmartLookupAuthMethodCode());

        // Verify the parent transaction exists
        if (this._transactionScope.getTransaction() == null) {
            throw new NullPointerException("parent transaction is null");
        }

        // Reference comparison: a request for a different line object, even an equal one, is
        // replaced.
        if (req == null || req.getLineItem() != tl) {
            req = AuthFactory.getInstance().makeAuthRequest(
                    AuthRequestType.BINSMART_LOOKUP, tl, tenderUsage, true);
        }
        return req;
    }

    protected IOpResponse getProcessingResponse(IAuthRequest authRequest) {
        // PROCESSING makes any non-response event that arrives during the lookup wait instead of
        // being treated as a prompt answer.
        setOpState(PROCESSING);
        return HELPER.getShowFormResponse(FormKey.valueOf("AUTH_PROCESSING"),
                new TenderAuthEditModel(authRequest), DataActionGroupKey.NO_SKIP);
    }

    protected IOpResponse handleAskCredit() {
        setOpState(ASKING_CREDIT);
        return HELPER.getPromptResponse(ASK_CREDIT);
    }

    protected IOpResponse handleAskDebit() {
        setOpState(ASKING_DEBIT);
        return HELPER.getPromptResponse(ASK_DEBIT);
    }

    protected IOpResponse handleAuthResponse(IAuthResponse argResponse) {
        if (argResponse.isSuccess()) {
            return handleSuccess(argResponse);
        }
        return handleFailed(argResponse);
    }

    protected IOpResponse handleBasedOnState(IXstEvent argEvent) {
        IOpState state = getOpState();
        // A null state means this is the first execution, so the lookup is started.
        if (state == null) {
            return handleInitialState();
        }
        // Unless the state was set somewhere with magic, this path must follow a prompt response
        return handlePostPrompt(argEvent, state);
    }

    protected IOpResponse handleCancelResponse(IXstEvent argEvent) {
        // Cancel leaves the tender id unchanged and ends silently.
        clearScopedValue(ValueKeys.CURRENT_AUTH_REQUEST);
        return HELPER.silentErrorResponse();
    }

    /**
     * For the credit prompt, YES picks a non-debit tender id derived from the line's input event
     * and NO picks DEBIT_CARD. Any other key, or an event that is not a data action, leaves the id
     * null and gives the error response.
     */
    protected IOpResponse handleCreditResponse(IXstEvent argEvent) {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        ICreditDebitTenderLineItem creditLine = (ICreditDebitTenderLineItem) tenderLine;

        String tenderId = null;

        if (argEvent instanceof XstDataAction) {
            IXstDataActionKey key = (IXstDataActionKey) ((XstDataAction) argEvent).getActionKey();
            if (XstDataActionKey.NO.equals(key)) {
                tenderId = "DEBIT_CARD";
            } else if (XstDataActionKey.YES.equals(key)) {
                IHardwareInputEvent<?> inputEvent = (IHardwareInputEvent<?>) creditLine.getInputEvent();
                // TODO add config lookup for non-debit tender, assumes credit is applicable.
                tenderId = _tenderHelper.getNonDebitTenderId(inputEvent);
            } else if (XstDataActionKey.CANCEL.equals(key)) {
                return handleCancelResponse(argEvent);
            }
        }

        // The request is cleared on both the error and the success path, so a later run starts a
        // fresh lookup.
        clearScopedValue(ValueKeys.CURRENT_AUTH_REQUEST);
        if (tenderId == null) {
            return handleErrorResponse();
        }

        _tenderHelper.setTenderIdType(creditLine, tenderId);
        return HELPER.completeResponse();
    }

    /**
     * Mirror of the credit handler with YES and NO swapped: here YES means DEBIT_CARD.
     */
    protected IOpResponse handleDebitResponse(IXstEvent argEvent) {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        ICreditDebitTenderLineItem creditLine = (ICreditDebitTenderLineItem) tenderLine;
        String tenderId = null;

        if (argEvent instanceof XstDataAction) {
            IXstDataActionKey key = (IXstDataActionKey) ((XstDataAction) argEvent).getActionKey();

            if (XstDataActionKey.YES.equals(key)) {
                tenderId = "DEBIT_CARD";
            } else if (XstDataActionKey.NO.equals(key)) {
                tenderId = _tenderHelper.getNonDebitTenderId((IHardwareInputEvent<?>) creditLine.getInputEvent());
            } else if (XstDataActionKey.CANCEL.equals(key)) {
                return handleCancelResponse(argEvent);
            }
        }

        clearScopedValue(ValueKeys.CURRENT_AUTH_REQUEST);
        if (tenderId == null) {
            return handleErrorResponse();
        }
        _tenderHelper.setTenderIdType(creditLine, tenderId);
        return HELPER.completeResponse();
    }

    protected IOpResponse handleErrorResponse() {
        return HELPER.getErrorResponse(_formattables.getSimpleFormattable("_binSmartNoCreditProcessMessage"));
    }

    protected IOpResponse handleFailed(IAuthResponse argResponse) {
        return handleFailedResponse();
    }

    protected IOpResponse handleFailedResponse() {
        // A configured value of DEBIT in any case shows the debit prompt; every other value shows
        // the credit prompt.
        String defaultValue = ConfigurationMgr.getBINSmartLookupPreferredDefaultOnError();

        if (defaultValue.equalsIgnoreCase(DEBIT)) {
            return handleAskDebit();
        }

        return handleAskCredit();
    }

    protected IOpResponse handleInitialState() {
        _authProcess = getAuthProcessor();

        IAuthRequest authRequest = getAuthRequest();
        // With no request, the op completes without a lookup or a prompt.
        if (authRequest == null) {
            return HELPER.completeResponse();
        }
        setScopedValue(ValueKeys.CURRENT_AUTH_REQUEST, authRequest);
        return handleProcess(authRequest);
    }

    protected IOpResponse handlePostPrompt(IXstEvent argEvent,
                                           IOpState argState) {
        if (ASKING_DEBIT == argState) {
            return handleDebitResponse(argEvent);
        }
        if (ASKING_CREDIT == argState) {
            return handleCreditResponse(argEvent);
        }
        // An event during PROCESSING that is not an auth response is logged and the op keeps
        // waiting.
        if (PROCESSING == argState) {
            logger_.warn("unexpected event " + argEvent);
            return HELPER.waitResponse();
        }
        // Any other state has no handler and gives an error notification.
        logger_.warn("unexpected state " + argState);
        return HELPER.errorNotifyResponse();
    }

    protected IOpResponse handleProcess(IAuthRequest argAuthRequest) {
        if (_trainingModeHelper.isTrainingMode()) {
            return handleTrainingMode();
        }
        // The state becomes PROCESSING and the form response is built before the request is sent.
        IOpResponse response = getProcessingResponse(argAuthRequest);
        _authProcess.processRequest(argAuthRequest);
        return response;
    }

    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        // The recommendation is split on commas and each part is fully trimmed. For example,
        // "CORPORATE, DEBIT" gives CORPORATE then DEBIT and shows the debit prompt, and "CREDIT"
        // shows the credit prompt. Any other value falls through to handleFailed and the
        // configured default prompt.
        String[] responses = ((IXpayBINSmartLookupResponse) argResponse).getPaymentRecommendation().split(",");
        String primaryResp = responses.length > 0 ? StringUtils.trim(responses[0], StringTrimType.FULL) : "";
        String secondaryResp = responses.length > 1 ? StringUtils.trim(responses[1], StringTrimType.FULL) : "";

        if (primaryResp.equalsIgnoreCase(DEBIT) ||
            (primaryResp.equalsIgnoreCase(CORPORATE) && secondaryResp.equalsIgnoreCase(DEBIT))) {
            return handleAskDebit();
        }

        if (primaryResp.equalsIgnoreCase(CREDIT) ||
            (primaryResp.equalsIgnoreCase(CORPORATE) && secondaryResp.equalsIgnoreCase(CREDIT))) {
            return handleAskCredit();
        }

        return handleFailed(argResponse);
    }

    protected IOpResponse handleTrainingMode() {
        // In training mode no request is sent, and the prompt is chosen by the configured default.
        return handleFailedResponse();
    }
}
