/*
 * Resumes a pended credit authorization from a suspended transaction. handleOpExec scans the
 * selected suspended transaction's tender lines for a credit/debit line that is stored
 * generically, is not void, has an auth method and has no auth code yet, and passes it to
 * handleResumePendingAuth. That method voids the matching line in the current transaction and
 * creates a replacement line. It builds a resume request through the auth process for the line's
 * method, puts the new line and the request into scope, and then switches to either the
 * application resume chain or the tender resume chain.
 */
package dtv.tenderauth.impl.ajb;

import dtv.pos.common.OpChainKey;
import dtv.pos.common.TransactionHelper;
import dtv.pos.framework.op.Operation;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.register.type.LineItemType;
import dtv.pos.spring.TransactionScopeKeys;
import dtv.pos.spring.ValueKeys;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.IAuthFactory;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.impl.ajb.process.AjbPrivateCreditAuthProcess;
import dtv.tenderauth.impl.ajb.request.AjbPrivateCreditApplicationRequest;
import dtv.tenderauth.impl.ajb.request.IAjbPrivateCreditApplicationRequest;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.RetailTransactionLineItemId;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class ResumePendingAuthOp extends Operation {

    private static final Logger logger_ = LogManager.getLogger(ResumePendingAuthOp.class);
    /**
     * Chain for resumed credit applications; the applicationResumeChain parameter can replace it.
     */
    private OpChainKey applicationResumeChain_ = OpChainKey.valueOf("RESUME_CREDIT_APP_AUTHORIZATION");
    /**
     * Chain for every other resumed tender; the tenderResumeChain parameter can replace it.
     */
    private OpChainKey tenderResumeChain_ = OpChainKey.valueOf("RESUME_TENDER_AUTHORIZATION");

    @Inject
    private TenderHelper _tenderHelper;
    @Inject
    private IAuthFactory _authFactory;

    public IOpResponse handleOpExec(IXstEvent argEvent) {
        // Lines are taken from the suspended transaction chosen earlier, not from the transaction
        // in the current scope.
        IPosTransaction tran = (IPosTransaction) getScopedValue(ValueKeys.SELECTED_SUSPENDED_TRANSACTION);

        for (IRetailTransactionLineItem lineItem : tran.getLineItemsByTypeCode(LineItemType.TENDER.getName())) {
            if (lineItem instanceof ICreditDebitTenderLineItem) {
                ICreditDebitTenderLineItem authLine = (ICreditDebitTenderLineItem) lineItem;
                // Each skip below is logged and the scan moves on. The checks run in this order,
                // so a line that fails several is reported only for the first.
                if (!authLine.getGenericStorage()) {
                    logger_.info("skipping due to false generic storage flag::" + authLine.getObjectIdAsString());
                    continue;
                } else if (authLine.getVoid()) {
                    logger_.warn("skipping due to void flag::" + authLine.getObjectIdAsString());
                    continue;
                } else if (StringUtils.isEmpty(authLine.getAuthorizationMethodCode())) {
                    logger_.warn("skipping due to no auth method::" + authLine.getObjectIdAsString());
                    continue;
                } else if (!StringUtils.isEmpty(authLine.getAuthorizationCode())) {
                    logger_.warn("skipping due to existing auth code::" + authLine.getObjectIdAsString());
                    continue;
                } else {
                    try {
                        // Returns on the first qualifying line, so any later pending lines are
                        // left untouched in this run.
                        return handleResumePendingAuth(authLine);
                    } catch (IOException | ParserConfigurationException | SAXException ex) {
                        logger_.error("CAUGHT EXCEPTION", ex);
                        return HELPER.errorNotifyResponse();
                    }
                }
            }
        }
        // If there are no tender lines, or none qualify, the op finishes without starting a resume
        // chain.
        return HELPER.completeResponse();
    }

    @Override
    public void setParameter(String argName, String argValue) {
        // Names match case-insensitively; any other name falls through to the base operation.
        if ("applicationResumeChain".equalsIgnoreCase(argName)) {
            applicationResumeChain_ = OpChainKey.valueOf(argValue);
        } else if ("tenderResumeChain".equalsIgnoreCase(argName)) {
            tenderResumeChain_ = OpChainKey.valueOf(argValue);
        } else {
            super.setParameter(argName, argValue);
        }
    }

    /**
     * The line passed in comes from the suspended transaction. The line it replaces is found in
     * the current transaction by its sequence number.
     */
    protected IOpResponse handleResumePendingAuth(ICreditDebitTenderLineItem argLine) throws IOException, ParserConfigurationException, SAXException {
        String authMethodCode = argLine.getAuthorizationMethodCode();
        // The factory result is cast to the private credit process, so the method code must map to
        // that type or a ClassCastException is thrown.
        AjbPrivateCreditAuthProcess authProcess = (AjbPrivateCreditAuthProcess) _authFactory.getAuthProcess(authMethodCode);
        IPosTransaction transaction = _transactionScope.getTransaction();
        List<ICreditDebitTenderLineItem> creditList = transaction.getLineItemsByTypeCode(LineItemType.TENDER.getName(), ICreditDebitTenderLineItem.class);
        for (ICreditDebitTenderLineItem tender : creditList) {
            // Matching is by sequence, not by object identity. For example, a suspended line with
            // sequence 3 voids tender 3 of the current transaction.
            if (tender.getRetailTransactionLineItemSequence() == argLine.getRetailTransactionLineItemSequence()) {
                tender.setVoid(true);
            }
        }

        // The replacement line carries the resumed authorization, while the voided line stays on
        // the transaction.
        ICreditDebitTenderLineItem newLine = _tenderHelper.createResumeLine(argLine, transaction);

        // The old line's id ties the resume request back to the pended authorization.
        RetailTransactionLineItemId existingLineId = (RetailTransactionLineItemId) argLine.getObjectId();
        ISuspendableAuthRequest req = authProcess.makeResumeAuthRequest(existingLineId, newLine);

        OpChainKey chainKey;
        // Credit application requests also publish their application model in transaction scope
        // and use the application chain.
        if (req instanceof IAjbPrivateCreditApplicationRequest) {
            IAjbPrivateCreditApplicationRequest appReq = (IAjbPrivateCreditApplicationRequest) req;
            _transactionScope.setValue(TransactionScopeKeys.CREDIT_APPLICATION, appReq.getApplicationModel());
            chainKey = applicationResumeChain_;
            AjbPrivateCreditApplicationRequest ajbAppReq = (AjbPrivateCreditApplicationRequest)appReq;
            // Gives the concrete request the pended line and the persistables from
            // TransactionHelper.
            ajbAppReq.setPendedAuthorizationToComplete(argLine, TransactionHelper.getPersistables());
        } else {
            chainKey = tenderResumeChain_;
        }

        // Both values are set in scope before the chain switch, so they are already present when
        // the chosen chain starts.
        setScopedValue(ValueKeys.CURRENT_TENDER_LINE, newLine);
        setScopedValue(ValueKeys.CURRENT_AUTH_REQUEST, req);
        return HELPER.getCompleteStackChainResponse(chainKey);
    }
}
