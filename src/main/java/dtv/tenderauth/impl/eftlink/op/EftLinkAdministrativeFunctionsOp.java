/*
 * Runs one EftLink administrative function without an auth process or request. The first state
 * deregisters the device request handler and runs the factory's handler for the configured request
 * type on a background daemon thread, returning a processing response at once. The outcome arrives
 * later as an administrative message event. Success re-registers the device handler and completes.
 * Failure re-registers it, shows the offline prompt and enters HANDLE_MESSAGE_FAILURE, where the
 * next other event completes the op. Signature verification actions are answered by posting a Y or
 * N response for the current EftLink request.
 */
package dtv.tenderauth.impl.eftlink.op;

import dtv.i18n.IFormattable;
import dtv.pos.common.ValueKeys;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.framework.op.OpState;
import dtv.pos.iframework.action.IXstActionKey;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventType;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.IOpState;
import dtv.pos.tender.IEftLinkMessageHandlerFactory;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.eftlink.EftLinkDeviceRequestEventHandler;
import dtv.tenderauth.impl.eftlink.event.EftLinkResponseMessageEvent;
import dtv.tenderauth.impl.eftlink.event.IEftLinkAdminMessageEvent;
import dtv.tenderauth.impl.eftlink.event.IEftLinkRequestMessageEvent;
import dtv.tenderauth.impl.eftlink.event.IEftLinkResponseMessageEvent;
import dtv.tenderauth.impl.event.AuthEventType;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One shot operation that starts the EftLink message handler for the configured request type and
 * waits for its result.
 */
public class EftLinkAdministrativeFunctionsOp
        extends AbstractEftLinkAuthorizeOp {
    /**
     * Entered only by handleFailed after the offline prompt is shown; handleBasedOnState then
     * completes on the next non-admin event.
     */
    protected static final IOpState HANDLE_MESSAGE_FAILURE = new OpState(
            "HANDLE_MESSAGE_FAILURE");
    private static final Logger LOG = LogManager.getLogger(EftLinkAdministrativeFunctionsOp.class);
    /**
     * Prompt key shown when the administrative message reports failure.
     */
    private String PROMPT_OFFLINE = "EFTLINK_OFFLINE";
    /**
     * Set from the RequestType parameter and used to pick the handler from the factory; stays null
     * if the parameter is never given.
     */
    private String _requestType;

    @Inject
    private IEftLinkMessageHandlerFactory _handlerFactory;
    @Inject
    private EftLinkDeviceRequestEventHandler _eftLinkComm;

    @Override
    public void setParameter(String argName, String argValue) {
        // The name match ignores case; any other parameter is passed to the superclass.
        if ("RequestType".equalsIgnoreCase(argName)) {
            this._requestType = argValue;
        } else {
            super.setParameter(argName, argValue);
        }
    }

    @Override
    protected final IAuthProcess buildAuthProcessor() {
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see dtv.tenderauth.impl.eftlink.op.AbstractEftLinkAuthorizeOp#buildAuthRequest()
     */
    @Override
    protected final IAuthRequest buildAuthRequest() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Set<? extends IXstEventType> getAdditionalObservedEvents() {
        // Builds a new set so that adding the admin event type leaves the superclass result
        // untouched.
        Set<IXstEventType> eventTypes = new HashSet<IXstEventType>();

        eventTypes.addAll(super.getAdditionalObservedEvents());
        // Without this type the admin message event would not reach handleBasedOnState and the op
        // would never learn the outcome.
        eventTypes.add(AuthEventType.ADMINISTRATIVE_MESSAGE);

        return eventTypes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IOpResponse handleAuthResponse(IAuthResponse argResponse) {
        return HELPER.completeResponse();
    }

    @Override
    protected IOpResponse handleBasedOnState(IXstEvent argEvent) {
        // The admin event is checked before the op state, so the result is acted on whatever state
        // the op is in.
        if (argEvent instanceof IEftLinkAdminMessageEvent) {
            if (((IEftLinkAdminMessageEvent) argEvent).isSuccessful()) {
                return handleSuccess(null);
            } else {
                return handleFailed(null);
            }
        } else if (HANDLE_MESSAGE_FAILURE.equals(getOpState())) {
            return HELPER.completeResponse();
        }

        return super.handleBasedOnState(argEvent);
    }

    @Override
    protected IOpResponse handleFailed(IAuthResponse argResponse) {
        // Restores the device handler removed in handleInitialState before the failure prompt is
        // shown.
        _eftLinkComm.registerHandler();
        setOpState(HANDLE_MESSAGE_FAILURE);
        return HELPER.getPromptResponse(PROMPT_OFFLINE, new IFormattable[0]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IOpResponse handleInitialState() {
        // Removed while the admin handler runs; handleSuccess and handleFailed both register it
        // again.
        _eftLinkComm.deregisterHandler();
        // A daemon thread does not keep the JVM alive if the handler is still running at shutdown.
        ExecutorService service = Executors.newSingleThreadExecutor(argTask -> {
            Thread serviceThread = new Thread(argTask, "Service for logging to eftlink");
            serviceThread.setDaemon(true);
            return serviceThread;
        });

        Runnable handler = _handlerFactory.getMessageHandler(_requestType);
        
        // a request type without a handler sends nothing; the thread ends once the handler has run
        if (handler != null) {
            service.execute(handler);
        }
        // Shutting down accepts no further tasks but still runs the one already submitted.
        service.shutdown();

        // Returns at once; the result comes back later as an ADMINISTRATIVE_MESSAGE event.
        return getProcessingResponse(null);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        _eftLinkComm.registerHandler();
        return HELPER.completeResponse();
    }

    @Override
    protected IOpResponse handleUserSignatureVerification(IXstDataAction argEvent) {
        // The id is null when no request is stored or the stored event is not an EftLink request
        // message.
        IXstEvent request = getScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);
        String requestId = (request instanceof IEftLinkRequestMessageEvent) ? ((IEftLinkRequestMessageEvent) request).getId()
                : null;
        IXstActionKey actionKey = argEvent.getActionKey();
        // YES or ACCEPT becomes "Y" and any other key becomes "N"; the event is marked successful
        // in both cases.
        final boolean answer = actionKey == XstDataActionKey.YES
                || actionKey == XstDataActionKey.ACCEPT;
        IEftLinkResponseMessageEvent event = new EftLinkResponseMessageEvent(requestId, true,
                answer ? "Y" : "N");

        if (event.getId() == null) {
            LOG.warn(
                    "Sending response " + event.toString() + " to a null EftLink request!");
        }

        _eventor.post(IEftLinkResponseMessageEvent.class,
                event);
        // Cleared after posting so a later answer cannot be sent against the same request id.
        clearScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);

        return getProcessingResponse(this.getCurrentAuthRequest());
    }

    @Override
    protected IOpResponse handleVoid() {
        // A void yields a silent error response instead of running a void flow.
        return HELPER.silentErrorResponse();
    }

    @Override
    protected boolean isCancelAllowed(IAuthRequest argAuthRequest) {
        // Cancel is refused for every request.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isCustomerNotPresentRequest() {
        return false;
    }
}
