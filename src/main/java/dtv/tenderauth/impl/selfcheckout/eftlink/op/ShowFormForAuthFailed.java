package dtv.tenderauth.impl.selfcheckout.eftlink.op;

import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.pos.iframework.op.IOpResponse;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.eftlink.op.EftLinkAuthorizeOp;
import dtv.tenderauth.impl.form.TenderAuthEditModel;

/**
 * This op extends the base EFTLINK op to show the auth failed form for every failed
 * authorization.
 * 
 */
public class ShowFormForAuthFailed extends EftLinkAuthorizeOp {
    /**
     * @see dtv.tenderauth.impl.eftlink.op.EftLinkAuthorizeOp#handleFailed(dtv.tenderauth.event.IAuthResponse)
     */
    @Override
    protected IOpResponse handleFailed(IAuthResponse argResponse) {
        setOpState(SHOWING_FAILED);
        DataActionGroupKey actionGroup = getFailedDataActionGroup(argResponse);
        TenderAuthEditModel editModel = makeEditModel(argResponse);
        return HELPER.getShowFormResponse("AUTH_FAILED", editModel, actionGroup);
    }
}
