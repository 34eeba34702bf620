/*
 * Decides whether to switch to another op chain once a transaction completes. If every retail line
 * item on the current transaction is void, or there are none, control moves to a configurable
 * chain. Otherwise the op completes normally.
 */
package dtv.tenderauth.impl.ajb;

import dtv.pos.common.OpChainKey;
import dtv.pos.framework.op.Operation;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trn.IPosTransaction;

public class CompleteBackOfficeApplicationTransOp extends Operation {

    /**
     * Chain run when no live line item exists; the "chainKey" parameter can replace it.
     */
    private OpChainKey chainKey_ = OpChainKey.valueOf("TRANSACTION_COMPLETE");

    public IOpResponse handleOpExec(IXstEvent argEvent) {
        IPosTransaction trans =  _transactionScope.getTransaction();
        for (IRetailTransactionLineItem lineItem : trans.getRetailTransactionLineItems()) {
            // One non-void line is enough to end the scan and let the current chain carry on.
            if (!lineItem.getVoid()) {
                return HELPER.completeResponse();
            }
        }
        // Reached with zero items or only void ones; for example, two voided lines lead to
        // TRANSACTION_COMPLETE.
        return HELPER.getCompleteStackChainResponse(chainKey_);
    }

    @Override
    public void setParameter(String argName, String argValue) {
        if ("chainKey".equalsIgnoreCase(argName)) {
            chainKey_ = OpChainKey.valueOf(argValue);
        } else {
            super.setParameter(argName, argValue);
        }
    }
}
