/*
 * Sends a void or reverse authorization for an accounts receivable sale line during a post void,
 * reusing AbstractAuthorizeOp's request and response flow. isOperationApplicable caches the AR
 * line in _arLineItem, which buildAuthProcessor, buildAuthRequest and handleVoid later read, so it
 * has to run first. The ContinueOnFailure parameter, which defaults to true with a warning when
 * unset, decides two things: whether a failure goes to the continue-on-cancel action group, and
 * whether handleVoid logs an ignored failure and completes or returns a silent error.
 */
package dtv.tenderauth.impl.op;

import dtv.data2.access.DataFactory;
import dtv.pos.common.ConfigurationMgr;
import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.spring.ValueKeys;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.isd.accountsreceivable.IAccountsReceivableAuthRequest;
import dtv.util.StringUtils;
import dtv.util.config.ConfigUtils;
import dtv.util.sequence.SequenceFactory;
import dtv.xst.dao.trl.IAccountReceivableSaleLineItem;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.ttr.ITenderAuthLog;
import dtv.xst.dao.ttr.TenderAuthLogId;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This operation performs a
 * {@link AuthRequestType#VOID_AR_PAYMENT void Authorization} when a post void
 * of an AR payment detected.
 */

public class VoidARAuthorizationOp extends AbstractAuthorizeOp {
    /**
     * Action group used for failed responses when failures may be ignored.
     */
    private static final DataActionGroupKey POST_VOID_CONTINUE_ON_ERROR_ACTION_GROUP = DataActionGroupKey
            .createForName("CONTINUE_ON_CANCEL");

    private static final Logger logger_ = LogManager.getLogger(VoidARAuthorizationOp.class);
    private static final String CONTINUE_ON_FAILURE_PARAM = "ContinueOnFailure";
    /**
     * Null means the parameter was never set, which getContinueOnFailure treats as true.
     */
    private Boolean continueOnFailure_ = null;

    private IAccountReceivableSaleLineItem _arLineItem = null;

    @Override
    public boolean isOperationApplicable() {
        // Applicable only when the current sale line is an AR line with a non-empty authorization
        // code, that is, one that was authorized.
        ISaleReturnLineItem vLineItem = (ISaleReturnLineItem) getScopedValue(ValueKeys.CURRENT_SALE_LINE);
        if (vLineItem instanceof IAccountReceivableSaleLineItem) {
            // Cached even when the method goes on to return false.
            _arLineItem = (IAccountReceivableSaleLineItem) vLineItem;
            if (StringUtils.isEmpty(_arLineItem.getAuthorizationCode())) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setParameter(String argName, String argValue) {
        // The parameter name is matched ignoring case, and other names go to the superclass.
        if (CONTINUE_ON_FAILURE_PARAM.equalsIgnoreCase(argName)) {
            continueOnFailure_ = ConfigUtils.toBoolean(argValue);
        } else {
            super.setParameter(argName, argValue);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return an {@link IAuthProcess} using the authorization method code of
     *         the AR line item
     */
    @Override
    protected IAuthProcess buildAuthProcessor() {
        return _authFactory.getAuthProcess(_arLineItem.getAuthorizationMethodCode());
    }

    /**
     * {@inheritDoc}
     *
     * @return a VOID_AR_PAYMENT (or REVERSE for other activity types)
     *         {@link IAuthRequest} using the authorization method code of the
     *         AR line item
     */
    @Override
    protected IAuthRequest buildAuthRequest() {
        // An AR_PAYMENT activity in any case gives VOID_AR_PAYMENT; any other code, including
        // null, is logged and sent as REVERSE.
        String origType = _arLineItem.getActivityCode();
        AuthRequestType reqType;
        if ("AR_PAYMENT".equalsIgnoreCase(origType)) {
            reqType = AuthRequestType.VOID_AR_PAYMENT;
        } else {
            // other activity types fall back to a generic reverse request
            logger_.warn("unexpected type " + origType);
            reqType = AuthRequestType.REVERSE;
        }
        // The cast requires the factory to return an accounts receivable request for this method
        // code. The line's serial number becomes the account id and its base unit price the
        // amount.
        IAccountsReceivableAuthRequest request = (IAccountsReceivableAuthRequest) AuthFactory.getInstance()
                .makeAuthRequest(_arLineItem.getAuthorizationMethodCode(), reqType, _arLineItem, true);
        request.setAccountId(_arLineItem.getSerialNumber());
        request.setAmount(_arLineItem.getBaseUnitPrice());
        request.setTransactionSequence(_arLineItem.getTransactionSequence());
        request.setCurrencyId(ConfigurationMgr.getCurrency().getCurrencyCode());
        // Carries the continue-on-failure setting on the request itself.
        request.setIgnoreFailure(getContinueOnFailure());
        return request;
    }

    protected boolean getContinueOnFailure() {
        // Unset gives true after a warning that names the op's class and where it was loaded from.
        if (continueOnFailure_ == null) {
            logger_.warn("ContinueOnFailure not set on " + getClass().getName() + " loaded from "
                    + getSourceDescription());
            return true;
        } else if (continueOnFailure_) {
            return true;
        }
        return false;
    }

    /**
     * Return the continue-on-cancel action group when failures may be ignored,
     * otherwise the default failed action group.
     */
    @Override
    protected DataActionGroupKey getFailedDataActionGroup(IAuthResponse argResponse) {
        // Ignorable failures let the post void continue instead of stopping on the default failed
        // group.
        if (getContinueOnFailure()) {
            return POST_VOID_CONTINUE_ON_ERROR_ACTION_GROUP;
        }
        return super.getFailedDataActionGroup(argResponse);
    }

    protected AuthRequestType getVoidCashoutAuthRequestType() {
        return AuthRequestType.ISSUE;
    }

    /**
     * Training mode completes without sending any authorization.
     */
    @Override
    protected IOpResponse handleTrainingMode() {
        // training mode completes silently without authorizing
        return HELPER.completeResponse();
    }

    /**
     * Log the ignored failure and complete when failures may be ignored,
     * otherwise return a silent error.
     */
    @Override
    protected IOpResponse handleVoid() {
        if (getContinueOnFailure()) {
            // The skipped void is recorded against the AR line before the post void goes on.
            saveLogEntry(_arLineItem);
            return HELPER.completeResponse();
        }
        return HELPER.silentErrorResponse();
    }

    protected ITenderAuthLog makeLogEntry(IAuthorizableLineItem tenderLine) {
        TenderAuthLogId id = makeLogEntryId(tenderLine);
        ITenderAuthLog logEntry = DataFactory.createObject(id, ITenderAuthLog.class);
        // The fixed response code and text mark the entry as a failure the operator chose to pass
        // over.
        logEntry.setResponseCode("IGNORED_FAILURE");
        logEntry.setErrorText("Cancel was selected and the Post Void proceeded.");

        return logEntry;
    }

    protected TenderAuthLogId makeLogEntryId(IAuthorizableLineItem tenderLine) {

        // The key is copied from the line's organization, location, workstation, date, transaction
        // and line sequence, so each entry is tied to that one line.
        TenderAuthLogId id = new TenderAuthLogId();
        id.setOrganizationId(tenderLine.getOrganizationId());
        id.setRetailLocationId(tenderLine.getRetailLocationId());
        id.setWorkstationId(tenderLine.getWorkstationId());
        id.setBusinessDate(tenderLine.getBusinessDate());
        id.setTransactionSequence(tenderLine.getTransactionSequence());
        id.setRetailTransactionLineItemSequence(tenderLine.getRetailTransactionLineItemSequence());

        // The next value of the AUTH sequence becomes the attempt number; the int cast keeps only
        // the low 32 bits of the long.
        id.setAttemptSequence((int) SequenceFactory.getNextLongValue("AUTH"));
        return id;
    }

    protected void saveLogEntry(IAuthorizableLineItem tenderLine) {
        ITenderAuthLog logEntry = makeLogEntry(tenderLine);
        // The entry is persisted through DataFactory as soon as it is built.
        DataFactory.makePersistent(logEntry);
    }

}
