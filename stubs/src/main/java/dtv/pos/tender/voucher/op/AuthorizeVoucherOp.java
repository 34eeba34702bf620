package dtv.pos.tender.voucher.op;
// Stand-in for the POS host's op that authorises the activity of a voucher sale line (issuing or reloading a gift
// card sold as an item) with the auth method of the tender the voucher configuration names for the item.

import dtv.pos.common.ValueKeys;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.type.VoucherActivityCodeType;
import dtv.pos.tender.TenderHelper;
import dtv.pos.tender.voucher.config.ActivityConfig;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.op.AbstractAuthorizeOp;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.trl.IVoucherSaleLineItem;

import javax.inject.Inject;

/** ISSUED lines are authorised with an ISSUE request, RELOAD lines with a RELOAD request. */
public class AuthorizeVoucherOp extends AbstractAuthorizeOp {

    @Inject
    private TenderHelper _tenderHelper;

    @Override
    public boolean isOperationApplicable() {
        return (getAuthMethodCode() != null) && (getLine().getAuthorizationCode() == null);
    }

    @Override
    protected IAuthProcess buildAuthProcessor() {
        return _authFactory.getAuthProcess(getAuthMethodCode());
    }

    @Override
    protected IAuthRequest buildAuthRequest() {
        AuthRequestType type = (VoucherActivityCodeType.valueOf(getLine().getActivityCode()) == VoucherActivityCodeType.RELOAD)
            ? AuthRequestType.RELOAD : AuthRequestType.ISSUE;
        return _authFactory.makeAuthRequest(getAuthMethodCode(), type, getLine(), true);
    }

    @Override
    protected IOpResponse handleTrainingMode() {
        getLine().setAuthorizationCode("000000");
        return HELPER.completeResponse();
    }

    @Override
    protected IOpResponse handleVoid() {
        getLine().setVoid(true);
        return HELPER.silentErrorResponse();
    }

    private IVoucherSaleLineItem getLine() {
        Object line = getScopedValue(ValueKeys.CURRENT_SALE_LINE);
        return (line instanceof IVoucherSaleLineItem) ? (IVoucherSaleLineItem)line : null;
    }

    /** @return the auth method of the tender configured for the line's item, or null */
    private String getAuthMethodCode() {
        IVoucherSaleLineItem line = getLine();
        ActivityConfig activity = (line == null) ? null
            : _tenderHelper.getVoucherRootConfig().getActivityConfigForItemId(line.getItem().getItemId());
        Tender tender = (activity == null) ? null : _tenderHelper.getTender(activity.getTenderId(), activity.getSourceDescription());
        return (tender == null) ? null : tender.getTenderOptions().get(0).getAuthMethodCode();
    }
}
