/*
 * Voids the current tender line's payment through an EftLink self-checkout authorization. Each
 * hook reads the tender line from scope and looks up its Tender for this workstation. The first
 * tender option's auth method code picks both the auth process and the request. The operation
 * applies only when EftLinkUtils reports that the line needed authorization for a void. Failures
 * that carry a response code show a dedicated prompt, and a void outcome ends with a silent error.
 */
package dtv.tenderauth.impl.eftlink.selfcheckout.nextgen.op;

import dtv.i18n.IFormattable;
import dtv.pos.common.ValueKeys;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.eftlink.EftLinkUtils;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

public class ScoVoidEftLinkAuthorizeOp extends ScoEftLinkAuthorizeOp {
    private static final Logger LOG = LogManager.getLogger(ScoVoidEftLinkAuthorizeOp.class);
    @Inject
    private TenderHelper _tenderHelper;

    /**
     * {@inheritDoc}
     *
     * Determines operation applicability by if the tender required a void authorization.
     */
    @Override
    public boolean isOperationApplicable() {
        EntryMessage m = LOG.traceEntry();

        ITenderLineItem tl = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        Tender tender = _tenderHelper.getTenderByLine(tl, _stationState.getWorkstationId(), "");

        return LOG.traceExit(m,EftLinkUtils.isTenderRequiredAuthorizationForVoid(tl, tender));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IAuthProcess buildAuthProcessor() {

        EntryMessage m = LOG.traceEntry();

        ITenderLineItem tl = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        Tender tender = _tenderHelper.getTenderByLine(tl, _stationState.getWorkstationId(), "");

        // The first tender option's auth method code selects the process, so the tender's option
        // list must not be empty or get(0) throws.
        return LOG.traceExit(m,_authFactory.getAuthProcess(tender.getTenderOptions().get(0).getAuthMethodCode()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IAuthRequest buildAuthRequest() {

        EntryMessage m = LOG.traceEntry();

        ITenderLineItem tl = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        // The request type comes from the line itself through EftLinkUtils rather than from a
        // fixed void type.
        AuthRequestType tenderUsageCode = EftLinkUtils.getTenderUsageCodeForTenderVoid(tl);
        Tender tender = _tenderHelper.getTenderByLine(tl, _stationState.getWorkstationId(), "");
        String authMethodCode = tender.getTenderOptions().get(0).getAuthMethodCode();
        // The cast requires the scoped line to implement IAuthorizableTenderLineItem, otherwise a
        // ClassCastException is thrown here.
        IAuthRequest req = _authFactory.makeAuthRequest(authMethodCode, tenderUsageCode, (IAuthorizableTenderLineItem) tl, false);

        return LOG.traceExit(m,req);
    }

    @Override
    protected IOpResponse handleFailed(IAuthResponse argResponse) {
        EntryMessage m = LOG.traceEntry();

        // Base failure handling always runs first, so its side effects happen even when its
        // response is replaced below.
        IOpResponse response = super.handleFailed(argResponse);
        // A null response code keeps the base response; any non-null code swaps it for the
        // EFTLINK_VOID_AUTH_FAILED prompt with no arguments.
        if (argResponse.getResponseCode() == null) {
            return LOG.traceExit(m,response);
        } else {
            return LOG.traceExit(m,HELPER.getPromptResponse("EFTLINK_VOID_AUTH_FAILED", new IFormattable[0]));
        }
    }

    @Override
    protected IOpResponse handleVoid() {

        EntryMessage m = LOG.traceEntry();

        // A void outcome returns a silent error response instead of the inherited handling.
        return LOG.traceExit(m,HELPER.silentErrorResponse());
    }

    @Override
    protected boolean isCustomerNotPresentRequest() {

        EntryMessage m = LOG.traceEntry();

        // Void requests from this op are never flagged as customer-not-present.
        return LOG.traceExit(m,false);
    }

}
