/*
 * Prompts for an EFTLink voucher serial number as a variant of the standard voucher number prompt,
 * and applies only when system configuration allows gift card or e-voucher scanning. Reversing the
 * prompt also voids the current tender line, and a CONTINUE data action ends the prompt as
 * complete.
 */
package dtv.tenderauth.impl.eftlink.op;

import dtv.pos.common.SysConfigAccessor;
import dtv.pos.common.ValueKeys;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.action.IXstDataActionKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.tender.voucher.PromptVoucherNumberOp;
import dtv.xst.dao.ttr.ITenderLineItem;

import javax.inject.Inject;

public class PromptEftLinkVoucherNumberOp extends PromptVoucherNumberOp {

    private static final IXstDataActionKey CONTINUE = XstDataActionKey.valueOf("CONTINUE");
    @Inject private SysConfigAccessor _sysConfig;

    // ====================== OPERATION OVERRIDES ====================== //
    @Override
    public String getDefaultPromptKey() {
        return "EFTLINK_VOUCHER_SERIAL_NEEDED";
    }

    /*
     * (non-Javadoc)
     * @see dtv.pos.tender.voucher.PromptVoucherNumberOp#handleOpReverse(dtv.pos.iframework.event.IXstEvent)
     */
    @Override
    public IOpResponse handleOpReverse(IXstEvent argEvent) {
        // The parent reversal runs first and its response is dropped. The current tender line, if
        // any, is then flagged void, and the operation always reports completion.
        super.handleOpReverse(argEvent);
        ITenderLineItem lineItm = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        if (lineItm != null) {
            lineItm.setVoid(true);
        }
        return HELPER.completeResponse();
    }

    // ====================== POS OVERRIDES ====================== //
    /*
     * (non-Javadoc)
     * @see dtv.pos.framework.op.Operation#isOperationApplicable()
     */
    @Override
    public boolean isOperationApplicable() {
        return _sysConfig.allowGiftCardOrEVoucherScan();
    }

    // ====================== DataAction OVERRIDES ======================//
    @Override
    protected IOpResponse handleDataAction(IXstDataAction argEvent) {
        // CONTINUE completes the operation at once; every other action key goes to the parent
        // prompt's handling.
        if (CONTINUE == argEvent.getActionKey()) {
            return HELPER.completeResponse();
        }
        else {
            return super.handleDataAction(argEvent);
        }
    }
}
