package dtv.tenderauth.impl.ajb.response;

import dtv.tenderauth.IAuthRequest;

import java.math.BigDecimal;

/**
 * Response to a private label credit authorization. A private label approval must cover the whole amount: an approval
 * for less (the account's open-to-buy) becomes {@link #AC_NO_OPEN_TO_BUY}.
 */
public class AjbPrivateCreditResponse
    extends AjbCreditResponse {

    public AjbPrivateCreditResponse(IAuthRequest argRequest, String[] argFields, String argAuthorizationCode) {
        super(argRequest, argFields, argAuthorizationCode);
    }

    /** Sets {@link #AC_NO_OPEN_TO_BUY} when the approved amount is less than the amount asked for. */
    protected void checkOpenToBuy() {
        BigDecimal approved = getApprovedAmount();
        BigDecimal requested = getRequest().getAmount();
        if ((approved != null) && (requested != null) && (approved.compareTo(requested.abs()) < 0)) {
            setActionCode(AC_NO_OPEN_TO_BUY);
        }
    }

    /** Checks the open-to-buy of an approval. */
    @Override
    protected void evaluateActionCode(String argAuthorizationCode) {
        if (getActionCode() == AC_APPROVED) {
            checkOpenToBuy();
        }
    }
}
