/*
 * Voids an authorized room-charge tender line by sending a void request through an authorization
 * process picked from the line's tender options. isOperationApplicable admits only non-voided
 * authorizable lines that carry an authorization code or bank reference, and whose tender requires
 * authorization and has a method code. The processor and request builders then read the same
 * current tender line from scope, and the request is filled with the selected guest and the
 * entered post information. Before the base flow runs, the line is flagged as voiding.
 */
package dtv.tenderauth.impl.opera;

import dtv.pos.common.ValueKeys;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.op.AbstractAuthorizeOp;
import dtv.util.StringUtils;
import dtv.util.config.ConfigUtils;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.cleandto.tnd.TenderOptions;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;
import dtv.xst.opera.impl.guest.IGuestQueryResult;

import javax.inject.Inject;

public class VoidRoomChargeOp extends AbstractAuthorizeOp {

    private static final String CONTINUE_ON_FAILURE_PARAM = "ContinueOnFailure";

    /**
     * Defaults to true, so without the parameter a cancelled void still completes the operation.
     */
    private boolean continueOnFailure_ = true;

    @Inject
    private TenderHelper _tenderHelper;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOperationApplicable() {
        ITenderLineItem tLineItem = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);

        if (!(tLineItem instanceof IAuthorizableTenderLineItem)) {
            return false;
        }

        if (tLineItem.getVoid()) {
            return false;
        }

        IAuthorizableTenderLineItem line = (IAuthorizableTenderLineItem)tLineItem;
        // A line with neither an authorization code nor a bank reference number has nothing to
        // void.
        if (line.getAuthorizationCode() == null && line.getBankReferenceNumber() == null) {
            return false;
        }

        Tender tender = _tenderHelper.getTenderByLine(tLineItem, _stationState.getWorkstationId(), "");
        if (tender == null) {
            return false;
        }

        if (!tender.getTenderId().equals("ROOM_CHARGE")) {
            return false;
        }

        // Only the first tender option is consulted, so the tender must have at least one option.
        if (!tender.getTenderOptions().get(0).getAuthRequired()) {
            return false;
        }

        if (StringUtils.isEmpty(tender.getTenderOptions().get(0).getAuthMethodCode())) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * <br>
     * Supported parameters are: <li>{@value #CONTINUE_ON_FAILURE_PARAM}
     */
    @Override
    public void setParameter(String argName, String argValue) {
        // The name match ignores case. Any other parameter name is passed to the base class.
        if (CONTINUE_ON_FAILURE_PARAM.equalsIgnoreCase(argName)) {
            continueOnFailure_ = ConfigUtils.toBoolean(argValue);
        } else {
            super.setParameter(argName, argValue);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected IAuthProcess buildAuthProcessor() {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        return _authFactory.getAuthProcess(getAuthMethodCode(tenderLine));
    }

    /** {@inheritDoc} */
    @Override
    protected IAuthRequest buildAuthRequest() {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        TenderUsageCodeType tenderUsage = getScopedValue(ValueKeys.CURRENT_TENDER_USAGE_CODE);

        IAuthorizableTenderLineItem tli = (IAuthorizableTenderLineItem)tenderLine;
        // The request type follows the line's status, as chosen in getAuthReqType. The cast to
        // IOperaRequest below requires the factory to return an Opera request for this method
        // code.
        IAuthRequest request =
            _authFactory.makeAuthRequest(getAuthReqType(tli), tli, tenderUsage, true);

        IGuestQueryResult guest = getScopedValue(ValueKeys.SELECTED_GUEST);
        String postInfo = getScopedValue(ValueKeys.ENTERED_POST_INFORMATION);

        IOperaRequest operaReq = (IOperaRequest)request;

        // SELECTED_GUEST must already be in scope. A null guest would throw here.
        operaReq.setGuestListNumber(guest.getGuestListNumber());
        operaReq.setSearchPostInformation(postInfo);

        return request;
    }

    /**
     * Learns the authorization method from the tender line item, not from the configuration
     * parameters.
     * 
     * @param argLineItem the {@code ITenderLineItem} to authorize. Cannot be {@code null}.
     * @return the authorization method code from the {@code Tender} in the line item; may be
     *         {@code null}.
     */
    protected String getAuthMethodCode(ITenderLineItem argLineItem) {
        // This is the same lookup as in isOperationApplicable, so the method code matches the one
        // checked there.
        Tender tender = _tenderHelper.getTenderByLine(argLineItem, _stationState.getWorkstationId(), "");
        if (tender == null) {
            return null;
        }
        return tender.getTenderOptions().get(0).getAuthMethodCode();
    }

    protected AuthRequestType getAuthReqType(ITenderLineItem argTndrLine) {
        // A line whose status code equals the name of TenderStatus.TENDER yields VOID_TENDER. Any
        // other status, including null, yields VOID_REFUND_TENDER, because equals is called on the
        // constant.
        if (TenderStatus.TENDER.getName().equals(argTndrLine.getTenderStatusCode())) {
            return AuthRequestType.VOID_TENDER;
        }
        return AuthRequestType.VOID_REFUND_TENDER;
    }

    protected boolean getContinueOnFailure() {
        return continueOnFailure_;
    }

    @Override
    protected IOpResponse handleInitialState() {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        IAuthorizableTenderLineItem tli = (IAuthorizableTenderLineItem)tenderLine;
        // Stored as the string "true" on the line itself, so later processing of the line can see
        // that it is being voided.
        tli.setStringProperty("VOIDING", Boolean.TRUE.toString());
		
        return super.handleInitialState();
    }

    @Override
    protected IOpResponse handleTrainingMode() {
        // In training mode the operation completes without contacting the authorization process.
        return HELPER.completeResponse();
    }

    /** {@inheritDoc} */
    @Override
    protected IOpResponse handleVoid() {

        // Uses the request the base class built and sent for this operation.
        IAuthRequest request = getCurrentAuthRequest();
        //cancel the request instead of voiding it!
        getAuthProcess().cancelRequest(request);

        // With the flag set, the flow completes even though the room charge stays unvoided.
        // Otherwise a silent error response is returned.
        if (getContinueOnFailure()) {
            return HELPER.completeResponse();
        } else {
            return HELPER.silentErrorResponse();
        }
    }

}
