package dtv.tenderauth.impl.eftlink.op;

import dtv.data2.access.DataFactory;
import dtv.pos.common.ValueKeys;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.type.VoucherActivityCodeType;
import dtv.pos.tender.TenderHelper;
import dtv.pos.tender.voucher.config.ActivityConfig;
import dtv.pos.tender.voucher.config.VoucherConfig;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.StringUtils;
import dtv.util.config.ConfigUtils;
import dtv.util.sequence.SequenceFactory;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.itm.IItem;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trl.IVoucherSaleLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ITenderAuthLog;
import dtv.xst.dao.ttr.TenderAuthLogId;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is an extension of EftLinkAuthorizeOp that allows the operator to override the cancellation of a voucher
 * void accepted by EFTLink. If canceled, a TenderAuthLog record will be made so that the store knows that the user
 * chose to ignore the EFTLink void.
 * <p>
 * <p>
 * Application Configuration ContinueOnFailure parameter is used to indicate to ALT-KEY continue operation processing and
 * do not bring up the Post Void button.
 */
@SuppressWarnings("serial")
public class EftLinkVoidGiftCardAuthorizeOp extends EftLinkAuthorizeOp {
    private static final Logger logger_ = LogManager.getLogger(EftLinkVoidGiftCardAuthorizeOp.class);

    /** Object paramKey's configuration key used to identify the parameter */
    private static final String CONTINUE_ON_FAILURE_PARAM = "ContinueOnFailure";
    @Inject
    private TenderHelper         _tenderHelper;
    private IVoucherSaleLineItem _voucherSaleLine      = null;
    /** if ContinueOnFailure parameter is set to true, do not bring up the Post Void button */
    private boolean              _continueOnFailure    = Boolean.FALSE;

    @Override
    public boolean canceling() {
        // The result of super.canceling() is ignored, so cancelling is always reported as handled;
        // the call is kept only for what the parent does.
        super.canceling();
        return true;
    }

    @Override
    public boolean isOperationApplicable() {
        // first check if we are in a transaction with a current sale line
        ISaleReturnLineItem lineItem = (ISaleReturnLineItem) getScopedValue(ValueKeys.CURRENT_SALE_LINE);
        if (lineItem instanceof IVoucherSaleLineItem) {
            // The voucher line is cached here even when this method then returns false.
            // buildAuthProcessor, buildAuthRequest and handleVoid read it, so they depend on this
            // check having run first.
            _voucherSaleLine = (IVoucherSaleLineItem) lineItem;
            IItem item = _voucherSaleLine.getItem();
            ActivityConfig ac = _tenderHelper.getVoucherRootConfig().getActivityConfigForItemId(item.getItemId());
            String tenderId   = ac.getTenderId();
            Tender   tender = _tenderHelper.getTender(tenderId, _stationState.getWorkstationId(), ac.getSourceDescription());
            // A tender config id is required for processing
            if (tender == null) {
                return false;
            }
            // Only the first tender option is consulted, both here and when the auth method code
            // is read later.
            if (!tender.getTenderOptions().get(0).getAuthRequired()) {
                return false;
            }
            if (StringUtils.isEmpty(tender.getTenderOptions().get(0).getAuthMethodCode())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see dtv.pos.framework.op.Operation#setParameter(java.lang.String, java.lang.String)
     */
    @Override
    public void setParameter(String argName, String argValue) {
        if (CONTINUE_ON_FAILURE_PARAM.equalsIgnoreCase(argName)) {
            // The parameter name is matched case-insensitively. Every other parameter is passed on
            // to the parent op.
            _continueOnFailure = ConfigUtils.asBool(argValue);
        }
        else {
            super.setParameter(argName, argValue);
        }
    }

    /*
     * (non-Javadoc)
     * @see dtv.tenderauth.impl.eftlink.op.EftLinkAuthorizeOp#buildAuthProcessor()
     */
    @Override
    protected IAuthProcess buildAuthProcessor() {
        IItem item = _voucherSaleLine.getItem();
        ActivityConfig ac = _tenderHelper.getVoucherRootConfig().getActivityConfigForItemId(item.getItemId());
        String tenderId   = ac.getTenderId();
        Tender tender = _tenderHelper.getTender(tenderId, _stationState.getWorkstationId(), ac.getSourceDescription());

        // This stays null when no tender resolves for the item's activity, and it is passed to the
        // factory as is.
        String authMethodCode = null;
        if (tender != null) {
            authMethodCode = tender.getTenderOptions().get(0).getAuthMethodCode();
        }
        return AuthFactory.getInstance().getAuthProcess(authMethodCode);
    }

    /*
     * (non-Javadoc)
     * @see dtv.tenderauth.impl.eftlink.op.EftLinkAuthorizeOp#buildAuthRequest()
     */
    @Override
    protected IAuthRequest buildAuthRequest() {
        VoucherConfig voucherConfig = getVoucherConfig(_voucherSaleLine);
        VoucherActivityCodeType origType = VoucherActivityCodeType.valueOf(_voucherSaleLine.getActivityCode());
        AuthRequestType reqType;
        // Each original voucher activity maps to its matching void request. Any other activity is
        // logged and falls back to a plain REVERSE.
        if (origType == VoucherActivityCodeType.ISSUED) {
            reqType = AuthRequestType.VOID_ACTIVATE;
        }
        else if (origType == VoucherActivityCodeType.RELOAD) {
            reqType = AuthRequestType.VOID_RELOAD;
        }
        else if (origType == VoucherActivityCodeType.REDEEMED) {
            reqType = AuthRequestType.VOID_TENDER;
        }
        else if (origType == VoucherActivityCodeType.CASHOUT) {
            reqType = AuthRequestType.VOID_CASH_OUT;
        }
        else {
            logger_.warn("Unexpected type " + origType);
            reqType = AuthRequestType.REVERSE;
        }

        // The auth method comes from the first activity of the voucher config that resolves a
        // tender. That activity may not be the one matched to this item in buildAuthProcessor.
        return AuthFactory.getInstance().makeAuthRequest(
                getAuthMethodCode(voucherConfig), reqType, _voucherSaleLine, true);
    }

    /**
     * Returns the auth method code of the first tender configured for the voucher's activities, or null if none.
     */
    protected String getAuthMethodCode(VoucherConfig argVoucherConfig) {
        String authMethodCode = null;
        ActivityConfig[] ac = argVoucherConfig.getActivityConfigs();
        // Activities with no tender id, or whose tender can't be found, are skipped. The first
        // tender found wins, and null is returned if none is found.
        for (ActivityConfig element : ac) {
            String tenderId = element.getTenderId();
            if (tenderId != null) {
                Tender tender = _tenderHelper.getTender(tenderId, _stationState.getWorkstationId(), element.getSourceDescription());
                if (tender != null) {
                    authMethodCode = tender.getTenderOptions().get(0).getAuthMethodCode();
                    break;
                }
            }
        }
        return authMethodCode;
    }

    /**
     * Returns the setting of the ContinueOnFailure operation parameter or false if the parameter isn't set.
     * 
     * @see {@link #setParameter(String, String)}
     */
    protected boolean getContinueOnFailure() {
        return _continueOnFailure;
    }

    protected VoucherConfig getVoucherConfig(IVoucherSaleLineItem argLineItem) {
        IItem item = argLineItem.getItem();
        ActivityConfig ac = _tenderHelper.getVoucherRootConfig().getActivityConfigForItemId(item.getItemId());
        return ac.getParent();
    }

    @Override
    protected IOpResponse handleAuthResponse(IAuthResponse argResponse) {
        // no retry options for void
        return super.handleAuthResponse(argResponse);
    }

    @Override
    protected IOpResponse handleVoid() {
        boolean continueOnFailure = getContinueOnFailure();
        // With ContinueOnFailure set, the failed void is recorded as ignored and the op completes.
        // The transaction's post void flag is then left untouched.
        if (continueOnFailure) {
            saveLogEntry(_voucherSaleLine);
            return HELPER.completeResponse();
        }

        // In addition to showing an error message, we'll unflag the
        // post void flag in the transaction so that review of the transaction
        // editing will keep the post void button turned off.
        IPosTransaction trans = (IPosTransaction) getScopedValue(ValueKeys.SELECTED_TRANSACTION);
        // With no selected transaction, only the silent error is returned.
        if (trans != null) {
            if (trans.getPostVoid()) {
                trans.setPostVoid(false);
            }
        }

        return HELPER.silentErrorResponse();
    }

    @Override
    protected boolean isCustomerNotPresentRequest() {
        // EFTLink defers card present checking to the processor flow logic
        return false;
    }

    /**
     * Build a TenderAuthLog object recording that a failed void was ignored.
     */
    protected ITenderAuthLog makeLogEntry(IAuthorizableLineItem tenderLine) {
        TenderAuthLogId id = makeLogEntryId(tenderLine);
        ITenderAuthLog logEntry = DataFactory.createObject(id, ITenderAuthLog.class);
        // This response code is what tells the store that the user overrode a void EFTLink did not
        // complete.
        logEntry.setResponseCode("IGNORED_FAILURE");
        logEntry.setErrorText("Cancel was selected and the Post Void proceeded.");

        return logEntry;
    }

    /**
     * Make a primary key for the TenderAuthLog object based on the line item passed.
     */
    protected TenderAuthLogId makeLogEntryId(IAuthorizableLineItem tenderLine) {
        TenderAuthLogId id = new TenderAuthLogId();
        id.setOrganizationId(tenderLine.getOrganizationId());
        id.setRetailLocationId(tenderLine.getRetailLocationId());
        id.setWorkstationId(tenderLine.getWorkstationId());
        id.setBusinessDate(tenderLine.getBusinessDate());
        id.setTransactionSequence(tenderLine.getTransactionSequence());
        id.setRetailTransactionLineItemSequence(tenderLine.getRetailTransactionLineItemSequence());
        // The AUTH sequence is a long narrowed to int, so values above Integer.MAX_VALUE wrap
        // around.
        id.setAttemptSequence((int) SequenceFactory.getNextLongValue("AUTH"));

        return id;
    }

    /**
     * Persist a TenderAuthLog object for history sake.
     */
    protected void saveLogEntry(IAuthorizableLineItem tenderLine) {
        ITenderAuthLog logEntry = makeLogEntry(tenderLine);
        DataFactory.makePersistent(logEntry);
    }
}
