/*
 * Runs authorization for a chosen tender: an optional "tenderId" parameter fixes the tender,
 * otherwise the current tender in scope is used, and that tender's auth method code selects the
 * auth process. Training mode gets a prompt that the function is unavailable, and a void marks the
 * current tender line void and answers with a silent error.
 */
package dtv.tenderauth.impl.ajb;

import dtv.i18n.IFormattable;
import dtv.pos.common.PromptKey;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.spring.ValueKeys;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.impl.op.AbstractAuthorizeOp;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.ttr.ITenderLineItem;

import javax.inject.Inject;

public abstract class AbstractPrivateCreditOp extends AbstractAuthorizeOp {
    /**
     * Set only through the "tenderId" parameter; while null, getTender falls back to the scoped
     * current tender.
     */
    private ITender tender_;

    @Inject
    private TenderHelper _tenderHelper;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameter(String argName, String argValue) {
        if ("tenderId".equalsIgnoreCase(argName)) {
            tender_ = _tenderHelper.getTender(argValue, getSourceDescription());
        } else {
            super.setParameter(argName, argValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IAuthProcess buildAuthProcessor() {
        // Needs getTender to yield a non-null tender with options.
        return _authFactory.getAuthProcess(getTender().getOptions().getAuthMethodCode());
    }

    /**
     * Get the tender for this op. If a tender argument was not specified then use the current
     * tender.
     * 
     * @return the tender for this op.
     */
    protected ITender getTender() {
        if (tender_ == null) {
            return getScopedValue(ValueKeys.CURRENT_TENDER);
        }
        return tender_;
    }

    @Override
    protected IOpResponse handleTrainingMode() {
        return HELPER.getCompletePromptResponse(
            PromptKey.valueOf("TRAINING_MODE_FUNCTION_NOT_AVAILABLE"), new IFormattable[0]);
    }

    @Override
    protected IOpResponse handleVoid() {
        ITenderLineItem tenderLine =
            getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        // Changes the line held in scope, so later steps see it as voided.
        tenderLine.setVoid(true);
        return HELPER.silentErrorResponse();
    }
}
