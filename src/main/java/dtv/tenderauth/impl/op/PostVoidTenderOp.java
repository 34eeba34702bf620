/*
 * Authorizes the void of the current tender line. The process is chosen by the auth method code of
 * the tender's first option. The request comes from the AuthFactory singleton with usage VOID and
 * a request type derived from the line's voucher activity and tender status. Training mode
 * completes without contacting the processor, and a void outcome backs up.
 */
package dtv.tenderauth.impl.op;

import dtv.pos.common.ValueKeys;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.iframework.type.VoucherActivityCodeType;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;
import dtv.xst.dao.ttr.IVoucherTenderLineItem;

import javax.inject.Inject;

public class PostVoidTenderOp extends AbstractAuthorizeOp {

    // injected services
    @Inject
    private TenderHelper _tenderHelper;

    @Override
    protected IAuthProcess buildAuthProcessor() {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        Tender tender = _tenderHelper.getTenderByLine(tenderLine, _stationState.getWorkstationId(), "");

        // The tender must have at least one option, since only the first one's auth method code is
        // used.
        String authMethod =  tender.getTenderOptions().get(0).getAuthMethodCode();
        return _authFactory.getAuthProcess(authMethod);
    }

    @Override
    protected IAuthRequest buildAuthRequest() {
        IAuthorizableTenderLineItem tenderLine =
            (IAuthorizableTenderLineItem)getScopedValue(ValueKeys.CURRENT_TENDER_LINE);

        AuthRequestType authRequestType = getAuthReqType(tenderLine);
        // This request is built through AuthFactory.getInstance() with TenderUsageCodeType.VOID,
        // not through the injected factory used for the process.
        return AuthFactory.getInstance().makeAuthRequest(authRequestType,
            tenderLine, TenderUsageCodeType.VOID, false);
    }

    /**
     * Voucher lines are checked first. An ISSUED activity gives VOID_ACTIVATE and RELOAD gives
     * VOID_RELOAD, compared case-insensitively. A voucher's activity code must be non-null here.
     * Any other line falls through to the status check.
     */
    protected AuthRequestType getAuthReqType(ITenderLineItem argTndrLine) {
        if (argTndrLine instanceof IVoucherTenderLineItem) {
            IVoucherTenderLineItem voucherTndrLine = (IVoucherTenderLineItem)argTndrLine;
            String activityCode = voucherTndrLine.getActivityCode();
            if (activityCode.equalsIgnoreCase(VoucherActivityCodeType.ISSUED.toString())) {
                return AuthRequestType.VOID_ACTIVATE;
            } else if (activityCode.equalsIgnoreCase(VoucherActivityCodeType.RELOAD.toString())) {
                return AuthRequestType.VOID_RELOAD;
            }
        }

        // Comparing from the constant side means a null status code simply fails the match. A line
        // with status TENDER yields VOID_TENDER, and every other status, null included, yields
        // VOID_REFUND_TENDER.
        if (TenderStatus.TENDER.getName().equals(argTndrLine.getTenderStatusCode())) {
            return AuthRequestType.VOID_TENDER;
        }

        return AuthRequestType.VOID_REFUND_TENDER;
    }

    @Override
    protected IOpResponse handleTrainingMode() {
        // Training mode finishes the op as complete without sending any authorization.
        return HELPER.completeResponse();
    }

    @Override
    protected IOpResponse handleVoid() {
        return HELPER.getBackupResponse();
    }
}
