package dtv.pos.tender.voucher;
// Stand-in for the POS host's op dtv.pos.tender.voucher.PromptVoucherNumberOp (members the module calls or overrides).

import dtv.data2.access.DataFactory;
import dtv.pos.common.ValueKeys;
import dtv.pos.framework.op.AbstractPromptOp;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.xst.dao.trl.IVoucherLineItem;
import dtv.xst.dao.ttr.IVoucher;

/** Asks for the serial number of the voucher (gift card) of the current tender line and puts it on the line's voucher. */
public class PromptVoucherNumberOp extends AbstractPromptOp {

    @Override
    public String getDefaultPromptKey() {
        return "VOUCHER_SERIAL_NEEDED";
    }

    /** The entered number (the data of the prompt's answer) becomes the serial number of the line's voucher. */
    @Override
    public IOpResponse handlePromptResponse(IXstEvent argEvent) {
        Object line = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        if ((line instanceof IVoucherLineItem) && (argEvent != null) && (argEvent.getData() instanceof String)) {
            IVoucherLineItem voucherLine = (IVoucherLineItem)line;
            IVoucher voucher = voucherLine.getVoucher();
            if (voucher == null) {
                voucher = DataFactory.createObject(IVoucher.class);
                voucherLine.setVoucher(voucher);
            }
            voucher.setSerialNumber(((String)argEvent.getData()).trim());
        }
        return HELPER.completeResponse();
    }

    /** Called by the host when the op is backed out: the line keeps no voucher. */
    public IOpResponse handleOpReverse(IXstEvent argEvent) {
        Object line = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        if (line instanceof IVoucherLineItem) {
            ((IVoucherLineItem)line).setVoucher(null);
        }
        return HELPER.completeResponse();
    }
}
