package dtv.tenderauth.impl.xpay;

import dtv.pos.common.ConfigurationMgr;
import dtv.pos.common.TransactionHelper;
import dtv.pos.common.TransactionStatus;
import dtv.pos.common.TransactionType;
import dtv.pos.framework.op.Operation;
import dtv.pos.iframework.assistance.ITrainingModeHelper;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.xst.dao.trn.IPosTransaction;

import javax.inject.Inject;

public class CreateCloseBatchTransactionOp extends Operation {
    
    
    @Inject
    private ITrainingModeHelper _trainingModeHelper;
    

    /**
     * Creates, completes and persists a batch close transaction.
     * 
     * {@inheritDoc}
     */
    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        IPosTransaction transx =
                TransactionHelper.createTransaction(TransactionType.BATCH_CLOSE);
        TransactionHelper.completeTransaction(transx, TransactionStatus.COMPLETE);
        TransactionHelper.persistTransaction(transx);
        return HELPER.completeResponse();
    }

    /**
     * The operation is applicable outside training mode when send close batch is
     * enabled and an auth method code is configured for it.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean isOperationApplicable() {
        if (_trainingModeHelper.isTrainingMode()) {
            return false;
        }
        
        if (ConfigurationMgr.isSendCloseBatchEnabled() && !ConfigurationMgr.getSendCloseBatchAuthMethodCode()
                .isEmpty()) {
            return true;
        }
        return false;
    }
}
