/*
 * Voids the EFTLink authorization of the current tender line. Each of the applicability check,
 * processor build and request build looks up the tender for the current tender line through
 * TenderHelper, passing the workstation id and an empty source description. The auth method code
 * comes from the tender's first option, and EftLinkUtils decides both whether a void needs
 * authorization and which request type to send. A failed void ends in a silent error.
 */
package dtv.tenderauth.impl.eftlink.op;

import dtv.pos.common.ValueKeys;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.eftlink.EftLinkUtils;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import javax.inject.Inject;

/**
 * Voids the EFTLink authorization of the current tender line.
 */
public class VoidEftLinkTenderAuthorizationOp extends EftLinkAuthorizeOp {
    @Inject
    private TenderHelper _tenderHelper;

    /*
     * (non-Javadoc)
     * @see dtv.pos.framework.op.Operation#isOperationApplicable()
     */
    @Override
    public boolean isOperationApplicable() {
        ITenderLineItem tl = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        Tender tender = _tenderHelper.getTenderByLine(tl, _stationState.getWorkstationId(), "");
        // Whether the void needs authorization is left entirely to EftLinkUtils, judged from the
        // line and its tender.
        return EftLinkUtils.isTenderRequiredAuthorizationForVoid(tl, tender);
    }

    @Override
    protected IAuthProcess buildAuthProcessor() {
        ITenderLineItem tl = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        Tender tender = _tenderHelper.getTenderByLine(tl, _stationState.getWorkstationId(), "");
        // The auth process is selected by the same first-option auth method code that
        // buildAuthRequest uses, so processor and request stay matched.
        return _authFactory.getAuthProcess(tender.getTenderOptions().get(0).getAuthMethodCode());
    }

    @Override
    protected IAuthRequest buildAuthRequest() {
        ITenderLineItem tl = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        Tender tender = _tenderHelper.getTenderByLine(tl, _stationState.getWorkstationId(), "");
        // The request type is derived from the tender line itself rather than from configuration.
        AuthRequestType tenderUsageCode = EftLinkUtils.getTenderUsageCodeForTenderVoid(tl);

        String authMethodCode = tender.getTenderOptions().get(0).getAuthMethodCode();
        // The cast requires the current tender line to be an IAuthorizableTenderLineItem.
        return _authFactory.makeAuthRequest(
                authMethodCode, tenderUsageCode, (IAuthorizableTenderLineItem)tl, false);
    }

    @Override
    protected IOpResponse handleVoid() {
        // A failed void only returns a silent error, with no log entry and no option to continue.
        return HELPER.silentErrorResponse();
    }

    @Override
    protected boolean isCustomerNotPresentRequest() {
        return false;
    }
}
