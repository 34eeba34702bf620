/*
 * Bridges OPI device requests from the EFT Link terminal to XST events, and carries XST answers
 * back to the terminal. messageReceived passes device sessions to processDeviceRequest, which maps
 * the request's action code to an EftLinkRequestMessageEvent and posts it through the eventor.
 * Actions that need an XST answer first store their session in _openSessions and make it
 * _currentSession. Once registerEventListener has run, XST responses reach handleXstResponse
 * through _xstResponseListener; it finds the session by request id, sends the DeviceResponse and
 * removes the session. Plain DISPLAY requests are answered by the timer after _displayTimeout ms
 * instead of by XST.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventEnum;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.event.Eventor;
import dtv.event.IEventAware;
import dtv.event.IEventSource;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.posprinting.IDtvPosPrinter;
import dtv.tenderauth.impl.eftlink.event.EftLinkRequestMessageEvent;
import dtv.tenderauth.impl.eftlink.event.EftLinkRequestType;
import dtv.tenderauth.impl.eftlink.event.IEftLinkRequestMessageEvent;
import dtv.tenderauth.impl.eftlink.event.IEftLinkResponseMessageEvent;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import manito.eft.interfaces.DeviceRequest;
import manito.eft.interfaces.DeviceResponse;
import manito.eft.interfaces.EPSRequest;
import manito.eft.opi.messages.OPIDeviceSession;
import manito.eft.opi.messages.OPIMessageListener;
import manito.eft.opi.messages.OPISession;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Listener handling messages from the EFT Link terminal.
 */
public class EftLinkMessageListener implements OPIMessageListener {

    /**
     * Name under which postEvent publishes every request event, taken from the class's simple
     * name.
     */
    public static final EventEnum EVENT_NAME = new EventEnum(EftLinkMessageListener.class.getSimpleName());
    /**
     * Event type that action 50 accepts; any other event type gets a failure response.
     */
    protected static final String CARD_INSERTED_EVENT = "CardInserted";

    private static final Logger LOG = LogManager.getLogger(EftLinkMessageListener.class);

    /**
     * Scope for registering _xstResponseListener, so only response-message events reach
     * handleXstResponse.
     */
    private static final IEventSource SCOPE = new EventDescriptor(IEftLinkResponseMessageEvent.class);

    // Timer counter used for naming the timers of each new listener.
    private static int TIMER_COUNTER = 0;

    /**
     * Eventor that postEvent uses, sourced from the "dtv.hardware.input.EFTLink" descriptor built
     * in the constructor.
     */
    private final Eventor _eventor;
    /**
     * IFSF compliance level put on each incoming session before it is processed.
     */
    private final int _posIfsfCompliance = 0;

    /**
     * Most recently stored session. retrieveSession returns it when a response id is empty or
     * matches its id.
     */
    private OPIDeviceSession _currentSession;
    /**
     * Sessions waiting for an XST response, keyed by OPI request id. A second session with the
     * same id replaces the first.
     */
    private final Map<String, OPIDeviceSession> _openSessions = new HashMap<>();
    /**
     * Daemon timer, so it does not keep the JVM alive. The static counter gives each listener's
     * timer its own name suffix, starting at 0.
     */
    private final Timer _timer = new Timer("EftLinkDisplayMessageResonseTimer-" + TIMER_COUNTER++, true);

    /**
     * Delay in milliseconds before a DISPLAY request gets its automatic success response. Defaults
     * to one second.
     */
    private int _displayTimeout = 1000;
    @Inject
    private IHardwareMgr _hardwareMgr;
    @Inject
    private EventManager _eventManager;

    /**
     * Constructor.
     */
    public EftLinkMessageListener() {
        _eventor = new DefaultEventor(new EventDescriptor("dtv.hardware.input.EFTLink", this));
    }

    // ------------------------------------------------------------------------
    // INTERFACE -- OPIMessageListener
    // ------------------------------------------------------------------------

    @Override
    public void connected(Socket argSocket) {
    }

    /**
     * Nothing is cleared on disconnect; stored sessions remain until clearSessions or
     * removeSession runs.
     */
    @Override
    public void disconnected(Socket argSocket) {
    }

    @Override
    public void messageReceived(OPISession argSession) {
        // Set before dispatch so that any response sent for this session uses the configured
        // compliance level.
        argSession.setIfsfCompliance(_posIfsfCompliance);
        if (argSession instanceof OPIDeviceSession) {
            processDeviceRequest((OPIDeviceSession)argSession);
        } else {
            LOG.error("unexpected message type " + argSession.getClass().getName() + " received");
            // Non-device sessions still get a response, with no device response set, so the
            // terminal is not left waiting.
            argSession.sendResponse();
        }
    }

    // ------------------------------------------------------------------------
    // PUBLIC METHODS
    // ------------------------------------------------------------------------

    /**
     * Deregister event handler.
     */
    public void deregisterEventListener() {
        // Sessions are cleared after deregistering because no further XST responses can arrive to
        // complete them.
        _eventManager.deregisterEventHandler(_xstResponseListener, SCOPE);

        clearSessions();
    }

    /**
     * Destroys the timer thread.
     */
    public void destroy() {
        // Once the timer is cancelled, scheduling a DISPLAY timer throws IllegalStateException.
        // processDeviceRequest catches and logs it, so that event is never posted.
        _timer.cancel();
    }

    /**
     * Register event handler.
     */
    public void registerEventListener() {
        // Must be called before XST responses can reach handleXstResponse; until then, stored
        // sessions are never answered.
        _eventManager.registerEventHandler(_xstResponseListener, SCOPE);
    }

    /**
     * Sets the time out, in milliseconds, for DISPLAY messages.
     * 
     * @param argDisplayTimeOut Time in milliseconds for the time out.
     */
    public void setDisplayTimeOut(int argDisplayTimeOut) {
        // Only timers scheduled after this call use the new value.
        _displayTimeout = argDisplayTimeOut;
    }

    /**
     * Posts a message ({@link IEftLinkRequestMessageEvent}) to the queue so that this call does not
     * block while other operations are handled.
     */
    protected void postEvent(IEftLinkRequestMessageEvent argEvent) {
        _eventor.post(EVENT_NAME, argEvent);
    }

    // ------------------------------------------------------------------------
    // PRIVATE METHODS
    // ------------------------------------------------------------------------

    /**
     * Clear sessions and states.
     */
    private void clearSessions() {
        _openSessions.clear();
        _currentSession = null;
    }

    /**
     * Handler to pass XST-generated responses to EFT Link device.
     *
     * @param argResponseMessageEvent the {@link IEftLinkResponseMessageEvent response} event sent by XST.
     */
    private void handleXstResponse(IEftLinkResponseMessageEvent argResponseMessageEvent) {
        // The response event's id selects the session; see retrieveSession for how the current
        // session is preferred.
        OPIDeviceSession session = retrieveSession(argResponseMessageEvent.getId());
        if (session != null) {
            // The success flag and operator input are copied from XST as they are, whatever data
            // accompanies them.
            DeviceResponse result = new DeviceResponse(argResponseMessageEvent.isSuccessful());
            result.setOperatorInput(argResponseMessageEvent.getOperatorInput());

            if (argResponseMessageEvent.getData() != null) {
                // Note: For now we only support one of these
                if (argResponseMessageEvent.getData() instanceof EPSRequest) {
                    EPSRequest request = (EPSRequest)argResponseMessageEvent.getData();
                    // The EPSRequest as modified by XST is returned to the terminal together with
                    // the response.
                    result.setModifiedRequest(request);

                    // pass additional properties
                    Map<String, String> responseProperties = argResponseMessageEvent.getProperties();
                    if (responseProperties != null) {
                        // The XST properties are merged into any existing device properties; a
                        // Properties object is created only when there is none.
                        if (result.getDeviceProperties() == null) {
                            result.setDeviceProperties(new Properties());
                        }
                        result.getDeviceProperties().putAll(responseProperties);
                    }

                } else {
                    // With unknown data, the response is still sent below, just without a modified
                    // request or properties.
                    LOG.error("Unrecognized response data type: {}", argResponseMessageEvent.getData().getClass().getName());
                }
            }

            sendResponse(session, result);

            // Removed after sending, so each stored session is answered only once.
            removeSession(session);
        } else {
            // With no session found, the terminal gets no response to this request.
            LOG.error("Could not find session for response [id: "
                    + argResponseMessageEvent.getId()
                    + "] - EFTLINK RESPONSE NOT SENT.");
        }
    }

    /**
     * Processes a device request received from the EFT Link terminal.
     * 
     * @param argSession Session object for the EFT Link terminal.
     */
    private void processDeviceRequest(OPIDeviceSession argSession) {
        IEftLinkRequestMessageEvent event = null;
        DeviceRequest request = argSession.getDeviceRequest();
        try {
            LOG.debug(() -> "EFT LINK Device Request received [id: " + argSession.getRequestID() + "] : " + request);
            switch (request.getAction()) {
            // Action -1 drops every stored session and returns without a response or event.
            case -1:
                // This action does not need a response and is ignored.
                clearSessions();
                return;
            default:
            }

            // A null or empty text array gives "?"; otherwise the lines are joined with newlines,
            // e.g. {"Insert card","Total 10.00"} becomes "Insert card\nTotal 10.00". The text is
            // empty only when the array holds a single empty string.
            String displayText = request.getText() == null || request.getText().length == 0 ? "?" : Stream.of(request.getText()).collect(Collectors.joining("\n"));
            // This should be modified to handle other enum values as well:
            switch (request.getBeep()) {
            case 5:
            case 2:
            default:
            }

            // Decides whether the session is stored to wait for an XST response; branches that
            // answer the terminal themselves clear it.
            boolean eventHasResponse = true;
            if (displayText.isEmpty()) {
                event = new EftLinkRequestMessageEvent(argSession.getRequestID(), null, EftLinkRequestType.CLEAR_SCREEN_REQUEST);
                // Clear-screen is acknowledged at once, but its event is still posted below so the
                // screen gets cleared.
                sendResponse(argSession, new DeviceResponse(true));
                eventHasResponse = false;
            } else {
                switch (request.getAction()) {
                case 1:
                    event = new EftLinkRequestMessageEvent(argSession.getRequestID(), displayText, EftLinkRequestType.DISPLAY);
                    // The timer sends the success response for DISPLAY, so this session is never
                    // stored for an XST reply.
                    _timer.schedule(new EftLinkTimer(argSession), _displayTimeout);
                    eventHasResponse = false;
                    break;

                case 2:
                    // Acknowledge, yes/no, menu, keypad, keyboard, print and card-inserted leave
                    // eventHasResponse true, so the terminal waits for XST.
                    event = new EftLinkRequestMessageEvent(argSession.getRequestID(), displayText, EftLinkRequestType.DISPLAY_ACKNOWLEDGE);
                    break;

                case 3:
                    event = new EftLinkRequestMessageEvent(argSession.getRequestID(), displayText, EftLinkRequestType.DISPLAY_YES_NO, request.getLabels(),
                            request.getSignature());
                    break;

                case 4:
                    event = new EftLinkRequestMessageEvent(argSession.getRequestID(), displayText, EftLinkRequestType.DISPLAY_MENU);
                    event.setData(request.getLabels());
                    break;

                case 6:
                    // Keypad (6) and keyboard (5) both pass max length before min length.
                    event = new EftLinkRequestMessageEvent(argSession.getRequestID(), displayText, EftLinkRequestType.DISPLAY_KEYPAD, request.getMaxLength(),
                            request.getMinLength());
                    break;

                case 5:
                    event = new EftLinkRequestMessageEvent(argSession.getRequestID(), displayText, EftLinkRequestType.DISPLAY_KEYBOARD, request.getMaxLength(),
                            request.getMinLength());
                    break;

                case 30:
                    event = new EftLinkRequestMessageEvent(argSession.getRequestID(), displayText, EftLinkRequestType.PRINT);
                    event.setData(request.getAttributedText());
                    break;

                case 31: {
                    // Printer status is answered straight away with no event: "Online" when the
                    // hardware manager returns a printer named "POSPrinter", otherwise "Offline".
                    IDtvPosPrinter printer = _hardwareMgr.getPOSPrinter("POSPrinter");
                    DeviceResponse result = new DeviceResponse(true);
                    result.setDeviceProperties(new Properties());
                    result.getDeviceProperties().setProperty("Status", printer == null ? "Offline" : "Online");
                    sendResponse(argSession, result);
                    return;
                }

                case 50:
                    if (CARD_INSERTED_EVENT.equals(request.getEventType())) {
                        // The provider name travels in the event and the card is attached as its
                        // data.
                        event = new EftLinkRequestMessageEvent(argSession.getRequestID(), null, EftLinkRequestType.CARD_INSERTED, request.getPaymentProviderName());
                        event.setData(request.getCard());
                    } else {
                        LOG.error("unrecognized event type {}", request.getEventType());
                        sendResponse(argSession, new DeviceResponse(false));
                        return;
                    }
                    break;

                default:
                    LOG.error("unrecognized device request type " + request.getAction());
                    // Unknown actions get a failure response and no event.
                    sendResponse(argSession, new DeviceResponse(false));
                    return;
                }
            }

            if (eventHasResponse) {
                // Stored before posting, so the session is already there when XST answers the
                // event.
                storeSession(argSession);
            }
            postEvent(event);
        } catch (Exception e) {
            // Any exception is only logged; the terminal gets no response, and an event is posted
            // only if postEvent itself completed.
            LOG.error("device access exception", e);
        } finally {
            // Runs on early returns too, so every request logs its completion.
            LOG.debug(() -> "EFT LINK Device Request processing done [id: " + argSession.getRequestID() + "]: " + request);
        }
    }

    /**
     * Removes current session. 
     * 
     * @param argSession Session object for the EFT Link terminal.
     */
    private void removeSession(OPIDeviceSession argSession) {
        _openSessions.remove(argSession.getRequestID());
        // The current session is cleared only when it is this same object, so a newer current
        // session survives.
        if (argSession == _currentSession) {
            _currentSession = null;
        }
    }

    /**
     * Retrieve stored session by id.
     * 
     * @param argId the id whose session is being retrieved.
     */
    private OPIDeviceSession retrieveSession(String argId) {
        // An empty id, or one matching the current session, returns _currentSession, which may be
        // null. For example, with current id "A" and response id "B", "B" is looked up in the map
        // and a warning is logged.
        if (!StringUtils.isEmpty(argId) && (_currentSession == null || !argId.equals(_currentSession.getRequestID()))) {
            OPIDeviceSession session = _openSessions.get(argId);
            LOG.warn("Retrieving session Id " + argId +
                    " but current session id is " +
                    (_currentSession == null ? "<NULL>" : _currentSession.getRequestID()) +
                    "! - " + (session == null ? "NO USABLE SESSION FOUND!" : "USING STORED SESSION"));
            return session;
        } else {
            return _currentSession;
        }
    }

    /** Send a response to the Eft Link device */
    private void sendResponse(OPIDeviceSession argSession, DeviceResponse argResponse) {
        LOG.debug("Send response to EFT LINK [id: {}] : {}", argSession.getRequestID(), argResponse);
        // The response must be set on the session before sendResponse transmits it.
        argSession.setDeviceResponse(argResponse);
        argSession.sendResponse();
    }

    /**
     * Stores the current session.
     * 
     * @param argSession Session object for the EFT Link terminal.
     */
    private void storeSession(OPIDeviceSession argSession) {
        // The session is tracked both in the map and as current, so responses can find it by id or
        // through the current-session shortcut.
        _openSessions.put(argSession.getRequestID(), argSession);
        if (_currentSession != null) {
            LOG.debug(() -> "Replacing current session [id: " + _currentSession.getRequestID() + "] with [id: " + argSession.getRequestID() + "]");
        }
        // The newest stored session always becomes current, even while older ones are still
        // waiting in the map.
        _currentSession = argSession;
    }

    /** Sends the delayed response for display actions sent to the EFT Link terminal. */
    private static class EftLinkTimer extends TimerTask {
        /**
         * Session to answer when the display timeout expires.
         */
        private final OPIDeviceSession session_;

        /**
         * Constructs an EftLinkTimer.
         * 
         * @param argSession Session object for the EFT Link terminal.
         */
        public EftLinkTimer(OPIDeviceSession argSession) {
            session_ = argSession;
        }

        @Override
        public void run() {
            // Always a plain success with no data, whatever XST does with the DISPLAY event.
            DeviceResponse result = new DeviceResponse(true);
            session_.setDeviceResponse(result);
            session_.sendResponse();
        }
    }

    /** Listener for events from XST */
    private final IEventAware _xstResponseListener = new EventHandler() {
        @Override
        protected void handle(Event argEvent) {
            // The XST response event is carried as the payload of the base event.
            IEftLinkResponseMessageEvent eftLinkResponseMessageEvent = (IEftLinkResponseMessageEvent)argEvent.getBaseEvent().getPayload();
            handleXstResponse(eftLinkResponseMessageEvent);
        }
    };
}
