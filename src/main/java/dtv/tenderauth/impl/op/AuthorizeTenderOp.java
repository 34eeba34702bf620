/*
 * Authorizes the tender line held in scope as CURRENT_TENDER_LINE. isOperationApplicable lets the
 * op run only for a line whose tender requires authorization, that is authorizable and that has no
 * authorization code yet, and keeps it running once a state is set. buildAuthProcessor picks the
 * process from the auth method code of the tender's first option. buildAuthRequest reuses the
 * current request only when it belongs to this same line object. The result handlers then change
 * the line: training mode stamps a fixed code, a void marks the line void, and success clears the
 * scoped tender amount data.
 */
package dtv.tenderauth.impl.op;

import dtv.pos.common.ValueKeys;
import dtv.pos.iframework.event.IXstEventObserver;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.tender.MoreAuthInfoEditModel;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthInfo;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ITenderAuthHelper;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.ObjectUtils;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@link IOperation} to perform tender authorization with qualified
 * {@link IAuthProcess}. This is a tender specific operation so it references
 * scoped {@link ValueKeys#CURRENT_TENDER_LINE}
 */
public class AuthorizeTenderOp extends AbstractAuthorizeOp implements IXstEventObserver {
    private static final Logger LOG = LogManager.getLogger(AuthorizeTenderOp.class);

    // injections
    @Inject
    private ITenderAuthHelper _tenderAuthHelper;

    @Inject
    private TenderHelper _tenderHelper;

    @Override
    public boolean isOperationApplicable() {
        // Once the op has a state it is mid-flow, so it stays applicable and the checks below are
        // skipped on later events.
        if (getOpState() != null) {
            return true;
        }

        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        Tender tender = _tenderHelper.getTenderByLine(tenderLine, _stationState.getWorkstationId(), "");

        if (tenderLine == null || tender == null) {
            return false;
        } else if (!tender.getTenderOptions().get(0).getAuthRequired()) {
            LOG.debug("tender.getAuthRequired returned false");
            return false;
        } else if (!(tenderLine instanceof IAuthorizableTenderLineItem)) {
             LOG.error("unexpected tender line " + ObjectUtils.getClassNameFromObject(tenderLine) + " marked as requiring"
                    + " authorization but does not implement " + IAuthorizableTenderLineItem.class.getName());
            return false;
        }

        // has this already been authorized?
        IAuthorizableLineItem al = (IAuthorizableLineItem)tenderLine;
        // A non-null authorization code means the line was already authorized, so the op does not
        // run again.
        if (al.getAuthorizationCode() != null) {
            if (LOG.isInfoEnabled()) {
                LOG.error("already authorized with authorization number:'"
                        + al.getAuthorizationCode() + "', adjudication code:'"
                        + al.getAdjudicationCode() + "', and auth method code:'"
                        + al.getAuthorizationMethodCode() + "'");
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the {@link IAuthProcess} for the auth method code of the tender
     * belonging to the scoped {@link ValueKeys#CURRENT_TENDER_LINE}
     */
    @Override
    protected IAuthProcess buildAuthProcessor() {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        Tender tender = _tenderHelper.getTenderByLine(tenderLine, _stationState.getWorkstationId(), "");

        // The auth method code of the tender's first option selects the process from the factory.
        return  _authFactory.getAuthProcess(tender.getTenderOptions().get(0).getAuthMethodCode());

    }

    /**
     * Creates the {@link IAuthRequest} from the
     * {@link ValueKeys#CURRENT_TENDER_LINE} and
     * {@link ValueKeys#CURRENT_TENDER_USAGE_CODE} values in scope.
     */
    @Override
    protected IAuthRequest buildAuthRequest() {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);

        TenderUsageCodeType tenderUsage = getScopedValue(ValueKeys.CURRENT_TENDER_USAGE_CODE);

        // The cast relies on isOperationApplicable having checked the line type.
        IAuthorizableTenderLineItem tl = (IAuthorizableTenderLineItem) tenderLine;
        if (tl.getParentTransaction() == null) {
            throw new NullPointerException("parent transaction is null");
        }
        IAuthRequest currentRequest = getCurrentAuthRequest();
        // Requests are matched by object identity, so a different line object gets a new request
        // even if its data is equal.
        if (currentRequest == null || currentRequest.getLineItem() != tl) {
            AuthRequestType type;
            boolean requestRequired;
            // A status equal to TENDER makes a required TENDER request; any other status, null
            // included, makes an optional REFUND_TENDER request.
            if (TenderStatus.TENDER.getName().equals(tl.getTenderStatusCode())) {
                type = AuthRequestType.TENDER;
                requestRequired = true;
            } else {
                type = AuthRequestType.REFUND_TENDER;
                requestRequired = false;
            }

            currentRequest = AuthFactory.getInstance().makeAuthRequest(type, tl, tenderUsage,
                    requestRequired);
        }
        return currentRequest;

    }

    /**
     * Prompts user to enter the additional information required for the authorization
     */
    @Override
    protected IOpResponse handleNeedMoreInfo(IAuthResponse argResponse) {
        IAuthInfo moreAuthInfo = argResponse.getRequiredInfo();
        setOpState(SHOWING_NEED_MORE_INFO);
        // The form model is built from the info the response asks for and shown as the
        // AUTH_MORE_INFO form.
        MoreAuthInfoEditModel model = new MoreAuthInfoEditModel(moreAuthInfo);
        return HELPER.getShowFormResponse("AUTH_MORE_INFO", model);
    }

    /**
     * Removes {@link ValueKeys#CURRENT_TENDER_AMOUNT_DATA} from scope when
     * succes
     */
    @Override
    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        // Clearing happens before the superclass handling, so that code no longer sees the amount
        // data.
        clearScopedValue(ValueKeys.CURRENT_TENDER_AMOUNT_DATA);
        return super.handleSuccess(argResponse);
    }

    /**
     * Marks the tender line as authorized in training mode by setting a dummy
     * authorization code and the auth method code to "TRAINING".
     */
    @Override
    protected IOpResponse handleTrainingMode() {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        // The DEFAULT_LINE_ITEM property is removed even when the line is not authorizable.
        tenderLine.deleteProperty("DEFAULT_LINE_ITEM");
        if (tenderLine instanceof IAuthorizableTenderLineItem) {
            IAuthorizableTenderLineItem atl = (IAuthorizableTenderLineItem)tenderLine;
            // The code is set to non-null, so isOperationApplicable treats the line as already
            // authorized.
            atl.setAuthorizationCode("000000");
            atl.setAuthorizationMethodCode("TRAINING");
        } else {
            LOG.warn("unexpected tender line " + ObjectUtils.getClassNameFromObject(tenderLine)
                    + " does not implement " + IAuthorizableTenderLineItem.class.getName());
        }
        return HELPER.completeResponse();
    }

    /**
     * Marks {@link ITenderLineItem#setVoid(boolean)} true and
     * {@link ICreditDebitTenderLineItem#setAuthorizationToken(String)} to null
     */
    @Override
    protected IOpResponse handleVoid() {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        // The line is voided and its card token dropped, and then an error response with no
        // message ends the op.
        tenderLine.setVoid(true);
        if (tenderLine instanceof ICreditDebitTenderLineItem) {
            ((ICreditDebitTenderLineItem)tenderLine).setAuthorizationToken(null);
        }
        return HELPER.silentErrorResponse();
    }

    /**
     * @return TRUE if the argument requires more information
     */
    @Override
    protected boolean isNeedingMoreInfo(IAuthResponse argResponse) {
        // The choice is left to the injected tender auth helper.
        return _tenderAuthHelper.needsMoreInfo(argResponse);
    }
}
