/*
 * Looks up a private credit account. It builds an ACCOUNT_LOOKUP auth request from the credit
 * search form's edit model or, failing that, from the current tender line's account number. An
 * account information response is stored in scope, manual authorization is removed from the
 * failure choices, and a void ends silently with an error response.
 */
package dtv.tenderauth.impl.ajb;

import dtv.pos.common.FormKey;
import dtv.pos.customer.credit.model.AccountSearchEditModel;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.spring.ValueKeys;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAccountInformation;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.util.ArrayList;
import java.util.List;

public class LookupPrivateCreditAccountOp extends AbstractPrivateCreditOp {

    @Override
    protected IAuthRequest buildAuthRequest() {
        ITender tender = getTender();
        Object request = _modeProvider.get().getStationModel().getFormModel(FormKey.valueOf("CREDIT_SEARCH")).getEditModel();

        // When the form holds no search model, one is built for the current transaction and
        // tender, holding only the account number from the current tender line.
        if (!(request instanceof AccountSearchEditModel)) {
            ICreditDebitTenderLineItem lineItem = (ICreditDebitTenderLineItem) getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
            AccountSearchEditModel searchModel = new AccountSearchEditModel(_transactionScope.getTransaction(), tender);
            searchModel.setAcctNumber(lineItem.getAccountNumber());
            request = searchModel;
        }

        return AuthFactory.getInstance().makeAuthRequest(
                tender.getOptions().getAuthMethodCode(),
                AuthRequestType.ACCOUNT_LOOKUP,
                new Object[] {request}
        );
    }

    @Override
    protected IOpResponse handleAuthResponse(IAuthResponse argResponse) {
        // The base handling runs first. Its result is returned unchanged, and the only extra step
        // is storing the account data.
        IOpResponse response = super.handleAuthResponse(argResponse);

        // Only responses implementing IAccountInformation are stored; for any other response the
        // scoped value is left as it was.
        if (argResponse instanceof IAccountInformation) {
            setScopedValue(ValueKeys.CURRENT_CREDIT_INFORMATION, (IAccountInformation) argResponse);
        }

        return response;
    }

    @Override
    protected IOpResponse handleFailed(IAuthResponse argResponse) {
        AuthFailedActionType[] actions = argResponse.getAvailableActions();
        List<AuthFailedActionType> realActions = new ArrayList<>();
        // MANUAL_AUTH is dropped and every other action keeps its order, so a list of a retry
        // action and MANUAL_AUTH reaches the base handler with just the retry action.
        for (int i = 0; i < actions.length; i++) {
            if (!actions[i].equals(AuthFailedActionType.MANUAL_AUTH)) {
                realActions.add(actions[i]);
            }
        }
        argResponse.setAvailableActions(realActions.toArray(new AuthFailedActionType[realActions.size()]));
        return super.handleFailed(argResponse);
    }

    @Override
    protected IOpResponse handleVoid() {
        return HELPER.silentErrorResponse();
    }

}
