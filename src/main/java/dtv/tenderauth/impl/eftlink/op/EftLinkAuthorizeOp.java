/*
 * Authorizes the current tender line through EFTLink. The auth process is chosen from the auth
 * method code of the tender's first tender option. A request is reused while it still belongs to
 * the same line item. Otherwise a new one is built, and the vaulted card token, customer id and
 * email are stored on the line for the authorizer to read. Success clears the pending tender
 * amount data and, for customer-not-present payments, may drop the usage reason code. A void that
 * arrives while an unexpected cash drawer opening is pending voids the line and hands control to
 * the manual no-sale chain.
 */
package dtv.tenderauth.impl.eftlink.op;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.IDtvHardwareEvent;
import dtv.pos.common.OpChainKey;
import dtv.pos.common.TransactionType;
import dtv.pos.common.ValueKeys;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.eftlink.EftLinkConstants;
import dtv.tenderauth.impl.eftlink.EftLinkResponse;
import dtv.util.StringUtils;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.com.IReasonCode;
import dtv.xst.dao.crm.ICustomerPaymentCard;
import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import javax.inject.Inject;

import manito.eft.interfaces.EPSResult;

public class EftLinkAuthorizeOp
        extends AbstractEftLinkAuthorizeOp {

    /**
     * Per-instance eventor that re-posts a held cash drawer hardware event from handleVoid.
     */
    private final Eventor eventor = new DefaultEventor(new EventDescriptor(IDtvHardwareEvent.class));
    @Inject private TenderHelper _tenderHelper;

    public boolean isOperationApplicable() {
        // The op runs only when a tender line is in scope, which both build methods read and cast
        // without a null check.
        return getScopedValue(ValueKeys.CURRENT_TENDER_LINE) != null;
    }

    @Override
    protected IAuthProcess buildAuthProcessor() {
        ITenderLineItem tenderItem = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        Tender tender = _tenderHelper.getTenderByLine(tenderItem, _stationState.getWorkstationId(), "");
        // Expects the tender to have at least one tender option, because only the first one's auth
        // method code is used.
        return _authFactory.getAuthProcess(tender.getTenderOptions().get(0).getAuthMethodCode());
    }

    @Override
    protected IAuthRequest buildAuthRequest() {
        IAuthRequest req;
        IAuthorizableTenderLineItem tl =
                (IAuthorizableTenderLineItem) getScopedValue(ValueKeys.CURRENT_TENDER_LINE);

        if (tl.getParentTransaction() == null) {
            // Fails before any request is built or any line value is set.
            throw new NullPointerException("parent transaction is null");
        }
        req = getCurrentAuthRequest();
        // Compares by identity, so an existing request is reused only for this exact line item
        // object.
        if (req == null || req.getLineItem() != tl) {
            AuthRequestType type;
            boolean requestRequired;
            TenderUsageCodeType usageCode = null;
            // Only status TENDER gives a required SALE request; any other status, including null,
            // becomes a REFUND_TENDER request that is not required and has no usage code.
            if (TenderStatus.TENDER.getName().equals(tl.getTenderStatusCode())) {
                type = AuthRequestType.TENDER;
                requestRequired = true;
                usageCode = TenderUsageCodeType.SALE;
            } else {
                type = AuthRequestType.REFUND_TENDER;
                requestRequired = false;
            }

            req = AuthFactory.getInstance().makeAuthRequest(type, tl, usageCode, requestRequired);

            ICustomerPaymentCard card = getScopedValue(ValueKeys.SELECTED_CUST_PAYMENT_CARD);

            IParty cust = ((IRetailTransaction) _transactionScope
                    .getTransaction(TransactionType.RETAIL_SALE)).getCustomerParty();

            if (card != null) {
                EftLinkConstants.EFTLINK_VAULT_CARD_TOKEN.setValue(tl, card.getCardToken());

                // A shopper reference on the saved card takes priority over the transaction
                // customer's id.
                if (!StringUtils.isEmpty(card.getShopperReference())) {
                    EftLinkConstants.EFTLINK_CUSTOMER_ID.setValue(tl, card.getShopperReference());
                } else {
                    EftLinkConstants.EFTLINK_CUSTOMER_ID.setValue(tl, cust.getCustomerId());
                }

                EftLinkConstants.EFTLINK_CUSTOMER_EMAIL.setValue(tl, cust.getEmailAddress());
            } else if (cust != null && (cust.getSaveCardPayments() && type == AuthRequestType.TENDER)) {
                EftLinkConstants.EFTLINK_CUSTOMER_ID.setValue(tl, cust.getCustomerId());
                EftLinkConstants.EFTLINK_CUSTOMER_EMAIL.setValue(tl, cust.getEmailAddress());
            }
        }

        return req;
    }

    @Override
    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        clearScopedValue(ValueKeys.CURRENT_TENDER_AMOUNT_DATA);
        if (isCustomerNotPresentRequest()) {
            EPSResult eftLinkResult = ((EftLinkResponse) argResponse).getEpsResult();
            // The usage reason code is cleared when the card's entry mode is anything other than
            // 1. It is kept when the result has no card.
            if (eftLinkResult.getCard() != null && eftLinkResult.getCard().getEntryMode() != 1) {
                ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
                ((ICreditDebitTenderLineItem) tenderLine).setUsageReasonCode(null);
            }
        }
        return super.handleSuccess(argResponse);
    }

    @Override
    protected IOpResponse handleVoid() {
        IDtvHardwareEvent openCashdrawer = getScopedValue(ValueKeys.UNEXPECTED_OPEN_CASHDRAWER);
        if (openCashdrawer != null) {
            ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
            tenderLine.setVoid(true);
            // The op state is set before the event is posted, so this op is already marked as
            // handling the drawer when the NO_SALE_MANUAL chain is stacked.
            setOpState(PROCESSING_UNEXPECTED_OPEN_CASHDRAWER);
            eventor.post(IDtvHardwareEvent.class, openCashdrawer);
            return HELPER.getWaitStackChainResponse(OpChainKey.valueOf("NO_SALE_MANUAL"));
        }
        return super.handleVoid();
    }

    @Override
    protected boolean isCustomerNotPresentRequest() {
        IReasonCode reasonCode = (IReasonCode) getScopedValue(ValueKeys.SELECTED_REASON_CODE);
        // True only for a reason code of type CUSTOMER_NOT_PRESENT_PAYMENT with no saved payment
        // card selected.
        if (reasonCode != null
                && "CUSTOMER_NOT_PRESENT_PAYMENT".equals(reasonCode.getReasonTypeCode())
                && getScopedValue(ValueKeys.SELECTED_CUST_PAYMENT_CARD) == null) {
            return true;
        }
        return false;
    }

}
