/*
 * Base for operations that drive the PIN pad to read a card and then authorize it with a fixed
 * tender id and an amount of one. If no current tender line is in scope, the initial state checks
 * that the PIN pad is present, calls the subclass's performTransArmorOperation, builds a utility
 * tender line from the returned event and stores it in scope. Only after that does it hand off to
 * the inherited authorization flow. The shared IBusyState is started before failure handling and
 * before state dispatch, except in the DISPLAYING_MESSAGE state.
 */
package dtv.tenderauth.impl.transarmor;

import dtv.hardware.HardwareMgr;
import dtv.hardware.events.MsrSwipeEvent;
import dtv.hardware.ppad.IDtvPinPad;
import dtv.hardware.ppad.PinPadException;
import dtv.pos.common.FormKey;
import dtv.pos.framework.op.OpState;
import dtv.pos.iframework.IBusyState;
import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.IOpState;
import dtv.pos.spring.ValueKeys;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.form.TenderAuthEditModel;
import dtv.tenderauth.impl.op.AuthorizeTenderOp;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.math.BigDecimal;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * AbstractTransArmorUtilityOp is a base class to support TransArmor Utility OPs. 
 */
public abstract class AbstractTransArmorUtilityOp extends AuthorizeTenderOp{

    private static final Logger _logger = LogManager.getLogger(AbstractTransArmorUtilityOp.class);
    protected final IOpState DISPLAYING_MESSAGE = new OpState("DISPLAYING_MESSAGE");
    /**
     * The tender id and amount stay fixed; they are used only to build the utility tender line.
     */
    private String _tenderId = "MASTERCARD";
    private BigDecimal _amount = BigDecimal.ONE;
    @Inject private HardwareMgr _hardwareMgr;
    @Inject private TenderHelper _tenderHelper;
    @Inject protected IBusyState _busyState;

    /**
     * The operation is offered only while a PIN pad exists and reports itself present.
     */
    @Override
    public boolean isOperationApplicable() {
        IDtvPinPad pp = _hardwareMgr.getPinPad();
        return pp != null && pp.isPresent();
    }

    /**
     * An in-scope request is reused only if it refers to this exact line item object; otherwise a
     * new TENDER request is made.
     */
    @Override
    protected IAuthRequest buildAuthRequest() {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        IAuthorizableTenderLineItem tl = (IAuthorizableTenderLineItem) tenderLine;
        IAuthRequest currentRequest = getScopedValue(ValueKeys.CURRENT_AUTH_REQUEST);

        if ((currentRequest == null) || (currentRequest.getLineItem() != tl)) {
            currentRequest = AuthFactory.getInstance().makeAuthRequest(AuthRequestType.TENDER, tl, null, true);
        }
        return currentRequest;
    }

    @Override
    protected IOpResponse getProcessingResponse(IAuthRequest argAuthRequest) {
        return HELPER.waitResponse();
    }

    /**
     * The DISPLAYING_MESSAGE state ends the operation at once, without starting the busy state.
     */
    @Override
    protected IOpResponse handleBasedOnState(IXstEvent argEvent) {
        if (this.getOpState() == this.DISPLAYING_MESSAGE) {
            return HELPER.completeResponse();
        }

        _busyState.start(null);

        return super.handleBasedOnState(argEvent);
    }

    /**
     * The failure form is shown with the NON_AUTH_COMMAND action group, and the state is set to
     * SHOWING_FAILED before returning.
     */
    @Override
    protected IOpResponse handleFailed(IAuthResponse argResponse) {
        _busyState.start(null);

        setOpState(SHOWING_FAILED);
        DataActionGroupKey actionGroup = DataActionGroupKey.forName("NON_AUTH_COMMAND");
        TenderAuthEditModel editModel = makeEditModel(argResponse);

        return HELPER.getShowFormResponse(FormKey.valueOf("AUTH_FAILED"), editModel, actionGroup);
    }

    /**
     * This block runs only when no tender line is in scope yet, so a line placed there earlier
     * skips the card read.
     */
    @Override
    protected IOpResponse handleInitialState() {
        if (getScopedValue(ValueKeys.CURRENT_TENDER_LINE) == null) {
            try {
                IDtvPinPad pp = _hardwareMgr.getPinPad();
                if(pp == null || !pp.isPresent()) {
                    _logger.error("PINpad is not connected or disabled");
                    return HELPER.silentErrorResponse();
                }
                
                IXstEvent event = performTransArmorOperation();

                // Create tender line item

                ITenderLineItem tenderLineItem = _tenderHelper
                    .createTransArmorUtilityTenderLineItem(_tenderId, event, _amount,
                            _stationState.getRetailLocationId(), _stationState.getWorkstationId());

                // Card track data is copied onto the line only for a swipe event; other event
                // types leave the tracks unset.
                if (event instanceof MsrSwipeEvent) {
                    MsrSwipeEvent taEvent = (MsrSwipeEvent)event;
                    ICreditDebitTenderLineItem creditTenderLine = ((ICreditDebitTenderLineItem)tenderLineItem);
                    creditTenderLine.setTrack1(taEvent.getFullTrack1Data());
                    creditTenderLine.setTrack2(taEvent.getFullTrack2Data());
                }
                setScopedValue(ValueKeys.CURRENT_TENDER_LINE, tenderLineItem);
            } catch (PinPadException ex) {
                _logger.error("An error occured during TransArmor operation", ex);
                return HELPER.errorNotifyResponse();
            } catch (Exception ex) {
                _logger.error("An error occured during TransArmor operation", ex);
                return HELPER.silentErrorResponse();
            }
        }
        return super.handleInitialState();
    }

    /**
     * Triggers and retrieves an appropriate TransArmor event
     * @return the event produced by the PIN pad
     */
    protected abstract IXstEvent performTransArmorOperation() throws PinPadException;
}
