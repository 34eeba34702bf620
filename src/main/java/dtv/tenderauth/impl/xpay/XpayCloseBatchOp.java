/*
 * Operation that sends an Xpay close-batch request. isOperationApplicable gates it on training
 * mode and configuration. handleOpExec builds the request with getAuthRequest and stores it under
 * CURRENT_AUTH_REQUEST, then handleProcess fetches the configured auth process, passes it the
 * current transaction when it is an XpayCloseBatchAuthProcess, and processes the request. If no
 * request can be built, the operation completes without sending anything.
 */
package dtv.tenderauth.impl.xpay;

import dtv.pos.common.ConfigurationMgr;
import dtv.pos.framework.op.Operation;
import dtv.pos.iframework.assistance.ITrainingModeHelper;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.spring.ValueKeys;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthFactory;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.xst.dao.trn.IPosTransaction;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XpayCloseBatchOp extends Operation {

    private static final Logger logger_ = LogManager.getLogger(XpayCloseBatchOp.class);
    
    @Inject
    private ITrainingModeHelper _trainingModeHelper;
    @Inject
    private IAuthFactory _authFactory;


    /**
     * A null request means building it failed; the operation then completes quietly instead of
     * calling the processor.
     */
    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        IAuthRequest authRequest = this.getAuthRequest();
        if(authRequest == null) {
            return HELPER.completeResponse();
        }
        this.setScopedValue(ValueKeys.CURRENT_AUTH_REQUEST, authRequest);
        return this.handleProcess(authRequest);
    }

    /**
     * Returns false in training mode, when close batch is disabled, or when no auth method code is
     * configured.
     */
    @Override
    public boolean isOperationApplicable() {
        if (_trainingModeHelper.isTrainingMode()) {
            return false;
        }

        if (!ConfigurationMgr.isSendCloseBatchEnabled() || ConfigurationMgr.getSendCloseBatchAuthMethodCode().isEmpty()) {
            return false;
        }

        logger_.info("Issue a Close Batch authorization request.");
        return true;
    }

    /**
     * Uses the same configured method code that isOperationApplicable requires to be non-empty.
     */
    protected IAuthProcess getAuthProcessor() {
        return _authFactory.getAuthProcess(ConfigurationMgr.getSendCloseBatchAuthMethodCode());
    }

    /**
     * Always passes a one-element array; its slot stays null when no transaction is open. Failures
     * are logged and turn into a null return.
     */
    protected IAuthRequest getAuthRequest() {
        Object[] objs = new Object[1];
        if (_transactionScope.getTransaction() != null) {
            objs[0] = _transactionScope.getTransaction();
        }
        IAuthRequest req = null;
        
        if (req == null) {
            try {
                req = AuthFactory.getInstance().makeAuthRequest("XPAY_CLOSE_BATCH_MERCHANTLINK", AuthRequestType.XPAY_CLOSE_BATCH_MERCHANTLINK, objs);
            } catch (Exception ex) {
                logger_.error("Error while attempting to send a Close Batch request; Xpay may be unavailable.", ex);
            }
        }
        return req;        
    }

    /**
     * Completes regardless of the processing outcome; subclasses may override this to react to it.
     */
    protected IOpResponse getProcessingResponse(IAuthRequest authRequest) {
        return HELPER.completeResponse();
    }

    /**
     * The transaction is handed over before processRequest, so the process can use it while
     * handling the request.
     */
    protected IOpResponse handleProcess(IAuthRequest argAuthRequest) {        
        IAuthProcess ap = getAuthProcessor();
        if (ap instanceof XpayCloseBatchAuthProcess) {
            IPosTransaction trans = _transactionScope.getTransaction();
            ((XpayCloseBatchAuthProcess) ap).setTransaction(trans);
        }
        ap.processRequest(argAuthRequest);
        return getProcessingResponse(argAuthRequest);
    } 
}
