/*
 * Gets a TransArmor token for the card used in a return lookup. Before the processor is built, a
 * one-unit utility tender line is made from the lookup card event, filled with the card holder's
 * name, the account number and the expiry, and put in scope. A TOKEN_REQUEST is then built for
 * that line. Success stores the returned token on ReturnManager and clears the lookup id. Failure
 * clears the token. Both outcomes remove the scoped tender line and complete.
 */
package dtv.tenderauth.impl.transarmor;

import dtv.hardware.events.CreditCardEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.register.returns.ReturnManager;
import dtv.pos.spring.ValueKeys;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.op.AuthorizeTenderOp;
import dtv.util.crypto.EncString;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.math.BigDecimal;

import javax.inject.Inject;

/**
 * RetrieveTokenForTransArmorLookupOp uses the card from the return lookup to
 * request a token and stores it on the return manager.
 */
public class RetrieveTokenForTransArmorLookupOp extends AuthorizeTenderOp {

    @Inject private ReturnManager _returnMgr;
    @Inject private TenderHelper _tenderHelper;

    @Override
    public boolean isOperationApplicable() {
        return true;
    }

    /**
     * The tender type comes from the card event's account type. The line must be in scope before
     * super.buildAuthProcessor, since buildAuthRequest reads it from there.
     */
    @Override
    protected IAuthProcess buildAuthProcessor() {
        CreditCardEvent event = _returnMgr.getReturnLookupByCard();
        String tenderType = event.getAccountType();
        ITenderLineItem tenderLine = _tenderHelper.createTransArmorUtilityTenderLineItem(tenderType, event, BigDecimal.ONE, _stationState.getRetailLocationId(), _stationState.getWorkstationId());
        ICreditDebitTenderLineItem creditTenderLine = ((ICreditDebitTenderLineItem)tenderLine);
        creditTenderLine.setCustomerName(event.getFullName());
        creditTenderLine.setAccountNumber(EncString.getSensitiveData(event.getAccountNumber()));
        creditTenderLine.setExpirationDateString(event.getExpirationDateStringMMyy());
        setScopedValue(ValueKeys.CURRENT_TENDER_LINE, tenderLine);
        return super.buildAuthProcessor();
    }

    /**
     * A new token request is always built; no in-scope request is reused.
     */
    @Override
    protected IAuthRequest buildAuthRequest() {
        IAuthorizableLineItem tenderLine =  (IAuthorizableLineItem)getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        return AuthFactory.getInstance().makeAuthRequest(AuthRequestType.TOKEN_REQUEST, tenderLine, null, true);
    }

    @Override
    protected IOpResponse getProcessingResponse(IAuthRequest argAuthRequest) {
        setOpState(PROCESSING);
        return HELPER.waitResponse();
    }

    /**
     * A null token marks the lookup as having no token.
     */
    @Override
    protected IOpResponse handleFailed(IAuthResponse argResponse) {
        _returnMgr.setReturnLookupToken(null);
        clearScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        return HELPER.completeResponse();
    }

    /**
     * The lookup id is cleared once a token replaces it.
     */
    @Override
    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        _returnMgr.setReturnLookupToken(argResponse.getAuthorizationToken());
        _returnMgr.setReturnLookUpId(null);
        clearScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        return HELPER.completeResponse();
    }
}
