/*
 * Extends the EFTLINK authorize op so that, at self-checkout, an approval for less than the
 * requested amount parks the op in a PARTIAL_AUTH state instead of finishing. handleSuccess
 * compares the requested and approved amounts to choose the state. handleBasedOnState then waits
 * for the ACCEPT action before letting the base class carry on, and handleVoid skips the base void
 * while the op is partial.
 */
package dtv.tenderauth.impl.selfcheckout.eftlink.op;

import dtv.i18n.IFormattable;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.framework.op.OpState;
import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.pos.iframework.action.IXstActionKey;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.action.IXstDataActionKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.IOpState;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.eftlink.op.EftLinkAuthorizeOp;
import dtv.tenderauth.impl.form.TenderAuthEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

/**
 * This op extends the base EFTLINK op to allow the SCO customer to receive partial authorization
 * approval prior to being forced to pay an amount they didn't expect to be charged for.
 * 
 */
public class SelfCheckoutEftlinkAuthorizeOp extends EftLinkAuthorizeOp {
    private static final Logger LOG = LogManager.getLogger(SelfCheckoutEftlinkAuthorizeOp.class);
    
    protected static final IXstDataActionKey ACCEPT = XstDataActionKey.valueOf("ACCEPT");
    
    protected static final IOpState PARTIAL_AUTH = new OpState("PARTIAL_AUTH");
    
    @Override
    protected IOpResponse handleBasedOnState(IXstEvent argEvent) {
        IXstActionKey actionKey = null;
        IOpResponse response;
        IOpState state = getOpState();
        if (argEvent instanceof IXstDataAction) {
            IXstDataAction action = (IXstDataAction) argEvent;
            actionKey = action.getActionKey();
        }
        // Op states and action keys are shared constants, so identity comparison is used here.
        if (state == PARTIAL_AUTH) {
            if (ACCEPT == actionKey) {
                // The state is set to COMPLETE before delegating, so the base class handles this
                // event outside PARTIAL_AUTH.
                setOpState(COMPLETE);
                response = super.handleBasedOnState(argEvent);
            } else {
                
                // Any event other than ACCEPT re-runs handleSuccess on the same response, which
                // keeps PARTIAL_AUTH and shows the prompt again.
                response = handleSuccess(getCurrentResponse());
            }
        } else {
            response = super.handleBasedOnState(argEvent);
        }
        return response;
    }
    
    /**
     * @see dtv.tenderauth.impl.eftlink.op.EftLinkAuthorizeOp#handleFailed(dtv.tenderauth.event.IAuthResponse)
     */
    @Override
    protected IOpResponse handleFailed(IAuthResponse argResponse) {
        EntryMessage m = LOG.traceEntry();
        IOpResponse rv;
        
        // Response codes "6" and "7" bypass the base failure handling and show the AUTH_FAILED
        // form directly; this path returns before traceExit.
        if ("6".equals(argResponse.getResponseCode())
                || "7".equals(argResponse.getResponseCode())) {
            setOpState(SHOWING_FAILED);
            DataActionGroupKey actionGroup = getFailedDataActionGroup(argResponse);
            TenderAuthEditModel editModel = makeEditModel(argResponse);
            return HELPER.getShowFormResponse("AUTH_FAILED", editModel, actionGroup);
        } else {
            rv = super.handleFailed(argResponse);
        }

        return LOG.traceExit(m, rv);
    }
    
    @Override
    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        IOpResponse rv;
        IFormattable msg = argResponse.getMessage();
        // Requesting 50.00 with 30.00 approved gives compareTo > 0, so the state is PARTIAL_AUTH;
        // an equal or larger approval gives COMPLETE.
        if (argResponse.getRequest().getAmount().compareTo(argResponse.getAmount()) > 0) {
            setOpState(PARTIAL_AUTH);
        } else {
            setOpState(COMPLETE);
        }
        // The message prompt is chosen the same way for both partial and full approvals.
        if (msg != null) {
            rv = HELPER.getPromptResponse("AUTH_SUCCESS_MESSAGE", msg);
        } else {
            rv = HELPER.completeResponse();
        }
        return rv;
    }
    
    @Override
    protected IOpResponse handleVoid() {
        // While a partial approval is pending, a void returns a complete response instead of
        // running the base void handling.
        if (getOpState() == PARTIAL_AUTH) {
            return HELPER.completeResponse();
        } else {
            return super.handleVoid();
        }
    }
}
