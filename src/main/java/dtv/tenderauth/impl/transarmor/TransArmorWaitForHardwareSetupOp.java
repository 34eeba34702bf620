package dtv.tenderauth.impl.transarmor;

import dtv.hardware.HardwareMgr;
import dtv.hardware.HardwareStartupMessages;
import dtv.hardware.events.TransArmorUtilityEvent;
import dtv.hardware.ppad.IDtvPinPad;
import dtv.i18n.IFormattable;
import dtv.pos.framework.op.OpState;
import dtv.pos.hardware.op.WaitForHardwareSetupAtStartupOp;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventType;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.IOpState;
import dtv.pos.spring.ValueKeys;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthFactory;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.event.IAuthResponseListener;
import dtv.tenderauth.impl.event.AuthEventType;
import dtv.tenderauth.impl.form.TenderAuthEditModel;
import dtv.util.DateUtils;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.math.BigDecimal;
import java.util.Date;

import javax.inject.Inject;

/**
 * This operation will trigger an auth call with a utility tender line item (TenderId = MASTERCARD by default) to
 * register the pin pad with TransArmor. TransArmorWaitForHardwareSetupBackOfficeOp is a variant of this operation
 * with slightly different behavior.
 * <br>
 * 
 */
public class TransArmorWaitForHardwareSetupOp
        extends WaitForHardwareSetupAtStartupOp {

    protected static final IXstEventType[] EVENTS = new IXstEventType[] { AuthEventType.RESPONSE };

    /**
     * This is the maximum wait for the registration response, in milliseconds. 120000 ms is 2
     * minutes, checked every 500 ms, which gives about 240 polls.
     */
    private static final int TIMEOUT = 120000;

    private String _tndrId = "MASTERCARD";
    private BigDecimal _registrationAmount = BigDecimal.ONE;
    /**
     * RegistrationResponseHandler writes this field, possibly from another thread. It is volatile
     * so the polling loop in handleInitialState sees the update.
     */
    private volatile IAuthResponse _authResponse;

    protected final IOpState PROCESSING = new OpState("PROCESSING");

    @Inject
    private HardwareMgr _hardwareMgr;
    @Inject
    private TenderHelper _tenderHelper;
    @Inject
    private IAuthFactory _authFactory;

    protected ITenderLineItem _tenderLine;
    private TransArmorUtilityEvent _registrationEvent;
    private HardwareStartupMessages _messages;

    /**
     * Handles events that occur during the lifecycle of this operation.
     * 
     * @param argEvent Event received; may be <code>null</code>
     * @return Response from the operation
     */
    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        // Auth responses are handled before any state check, so they are processed whatever state
        // the op is in.
        if (argEvent instanceof IAuthResponse) {
            return handleAuthResponse((IAuthResponse) argEvent);
        }
        // On the first execution the op waits for hardware startup and keeps its messages. Later
        // failure text is appended to these messages.
        if (getOpState() == null) {
            _messages = _hardwareMgr.waitForStartupComplete();
            return handleInitialState();
        }
        // A retry restarts the hardware and registers again. A registration event from an earlier
        // attempt is reused.
        if (RETRY.equals(getOpState())) {
            _messages = _hardwareMgr.restart();
            return handleInitialState();
        }
        setCancelable(true);
        return HELPER.completeResponse();
    }

    @Override
    public void setParameter(String argName,
            String argValue) {
        if ("TenderId".equals(argName)) {
            _tndrId = argValue;
        } else if ("AuthorizationAmount".equals(argName)) {
            // The value must be a decimal string; a non-numeric value throws NumberFormatException
            // here.
            _registrationAmount = new BigDecimal(argValue);
        } else {
            super.setParameter(argName, argValue);
        }
    }

    protected IAuthRequest buildAuthRequest() {
        IAuthorizableTenderLineItem tl = (IAuthorizableTenderLineItem) _tenderLine;
        IAuthRequest currentRequest = getScopedValue(ValueKeys.CURRENT_AUTH_REQUEST);
        // The scoped request is reused only if it belongs to this same line item, compared by
        // identity. Each registration creates a new line, so a new request is normally made.
        if (currentRequest == null || currentRequest.getLineItem() != tl) {
            final AuthRequestType type;
            final boolean requestRequired;
            // Only a line in TENDER status gets a required TENDER request. Any other status
            // becomes a non-required refund request.
            if (TenderStatus.TENDER.getName().equals(tl.getTenderStatusCode())) {
                type = AuthRequestType.TENDER;
                requestRequired = true;
            } else {
                type = AuthRequestType.REFUND_TENDER;
                requestRequired = false;
            }
            currentRequest = AuthFactory.getInstance().makeAuthRequest(type, tl, null, requestRequired);
        }
        return currentRequest;
    }

    /**
     * Called when an IAuthResponse instance is received during processing.
     * 
     * @param argResponse Response from the request
     * @return IOpResponse A reply to our invoker
     */
    protected IOpResponse handleAuthResponse(IAuthResponse argResponse) {
        // A null response, from a timeout or an interrupt, counts as a failure.
        if (argResponse != null && argResponse.isSuccess()) {
            return handleSuccess(argResponse);
        }
        return handleFailed(argResponse);
    }

    protected IOpResponse handleFailed(IAuthResponse argResponse) {
        IDtvPinPad pp = _hardwareMgr.getPinPad();
        //Disable the transarmor flag on the PINPAD
        pp.setTransArmorFlag(Boolean.FALSE);
        // Without a response, the failure text carries no detail.
        _messages.appendMessage(
                _formattables.getTranslatable("_trUnableToRegister",
                        argResponse == null ? IFormattable.EMPTY : _formattables.getLiteral(argResponse.getMessage())));
        return handleStartupMessages(_messages);
    }

    /**
     * Called with the op's first OP_EXEC call
     * 
     * @return IOpResponse A reply to our invoker
     */
    protected IOpResponse handleInitialState() {
        if (isTransArmorRegistrationRequired()) {
            IDtvPinPad pp = _hardwareMgr.getPinPad();
            try {
                if (_registrationEvent == null) { // reuse an earlier registration event if there is one
                    _registrationEvent = (TransArmorUtilityEvent) pp.registerForTransArmor();
                }
                // make a request
                _authResponse = null;
                _tenderLine =
                        _tenderHelper.createTransArmorUtilityTenderLineItem(_tndrId,
                                _registrationEvent,
                                _registrationAmount,
                                _stationState.getRetailLocationId(),
                                _stationState.getWorkstationId());
                // This cast assumes the utility line is a credit/debit line. Otherwise the
                // ClassCastException is caught below and reported as a registration failure.
                ICreditDebitTenderLineItem creditTenderLine = (ICreditDebitTenderLineItem) _tenderLine;
                creditTenderLine.setTrack1(_registrationEvent.getFullTrack1Data());
                creditTenderLine.setTrack2(_registrationEvent.getFullTrack2Data());
                IAuthProcess authProcess =
                        _authFactory.getAuthProcess(_tenderLine.getTender().getOptions().getAuthMethodCode());
                IAuthRequest request = buildAuthRequest();
                setScopedValue(ValueKeys.CURRENT_AUTH_REQUEST, request);
                RegistrationResponseHandler handler = new RegistrationResponseHandler();
                request.removeResponseListener(handler);
                request.addResponseListener(handler);
                // If processRequest delivers the response synchronously, the loop below exits at
                // once.
                authProcess.processRequest(request);

                // poll until the response arrives or the timeout elapses
                Date startTime = DateUtils.getNewDate();
                while (_authResponse == null
                        && (DateUtils.getNewDate().getTime() - startTime.getTime()) <= TIMEOUT) {
                    try {
                        Thread.sleep(500); // wait 500 ms
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored and waiting stops. The response is then
                        // usually still null and is reported as a failure.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                // The listener is detached after waiting, so this handler no longer receives
                // responses for the request.
                request.removeResponseListener(handler);
                return handleAuthResponse(_authResponse);
            } catch (Exception ex) {
                // Any exception during registration leaves the TransArmor flag unchanged and adds
                // its message to the startup messages.
                _messages
                        .appendMessage(_formattables.getTranslatable("_trUnableToRegister", _formattables.getLiteral(ex.getMessage())));
                return handleStartupMessages(_messages);
            }
        }
        return handleStartupMessages(_messages);
    }

    protected IOpResponse handleManualAuth() {
        return null;
    }

    /**
     * Called when the auth call has a success Response
     * 
     * @param argResponse When the pos device is registered with TransArmor the utility transaction succeeds.
     * @return an IOpResponse instance indicating completion
     */
    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        //Enable transarmor flag on PINPAD
        IDtvPinPad pp = _hardwareMgr.getPinPad();
        pp.setTransArmorFlag(Boolean.TRUE);
        return HELPER.completeResponse();
    }

    /**
     * Returns whether or not the device should be checked for trans armor privileges. This method exists to allow
     * overrides of this behavior
     * 
     * @return whether or not to perform checks for whether or not the hardware is trans armor enabled.
     */
    protected boolean isTransArmorRegistrationRequired() {
        // Registration runs only when a pin pad is present and not yet TransArmor-enabled.
        // Otherwise only the startup messages are handled.
        return _hardwareMgr.getPinPad().isPresent()
                && !_hardwareMgr.getPinPad().isTransArmorEnable();
    }

    /**
     * Creates a TransArmorEditModel for the response tendering amount.
     * 
     * @param argResponse the IAuthResponse instance
     * @return new TenderAuthEditModel
     */
    protected TenderAuthEditModel makeEditModel(IAuthResponse argResponse) {
        return new TransArmorEditModel(argResponse, null);
    }

    /**
     * handleFailed and the exception path append to these messages, so they must be non-null by
     * then. The first execution sets them.
     */
    protected void setStartupMessages(HardwareStartupMessages argMsgs) {
        _messages = argMsgs;
    }

    /**
     * Captures the response to the registration auth request so that handleInitialState can pick it up.
     */
    private class RegistrationResponseHandler
            implements IAuthResponseListener {

        @Override
        public void responseOccurred(IAuthResponse argResponse) {
            _authResponse = argResponse;
        }
    }

}
