/*
 * When a void authorization succeeds, marks the current tender line void before the parent's
 * success handling runs; for voucher lines it also restores a reload's amount from the request and
 * clears the voucher.
 */
package dtv.tenderauth.impl.eftlink.op;

import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.type.VoucherActivityCodeType;
import dtv.pos.spring.ValueKeys;
import dtv.tenderauth.event.IAuthResponse;
import dtv.xst.dao.ttr.ITenderLineItem;
import dtv.xst.dao.ttr.IVoucherTenderLineItem;

public class VoidEftLinkGiftCardTenderAuthorizationOp extends VoidEftLinkTenderAuthorizationOp {

    
    @Override
    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);

        tenderLine.setVoid(true);

        if (tenderLine instanceof IVoucherTenderLineItem) {
            VoucherActivityCodeType origType = VoucherActivityCodeType.valueOf(((IVoucherTenderLineItem) tenderLine)
                    .getActivityCode());

            // A reload line's amount is overwritten with the amount carried on the request behind
            // this response.
            if (VoucherActivityCodeType.RELOAD.equals(origType)) {
                tenderLine.setAmount(argResponse.getRequest().getAmount());
            }

            ((IVoucherTenderLineItem) tenderLine).setVoucher(null);
        }
        return super.handleSuccess(argResponse);
    }
}
