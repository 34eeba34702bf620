package dtv.tenderauth.impl.ajb.response;

import dtv.tenderauth.impl.ajb.request.AjbPrivateCreditRequest;

import java.math.BigDecimal;

/**
 * The approval of a private label credit authorization that the cashier entered by hand: the amount, authorization
 * number and adjudication code are those of the manual authorization.
 */
public class AjbPrivateCreditManualAuthResponse
    extends AjbPrivateCreditResponse {

    private final BigDecimal amount_;
    private final String responseCode_;

    public AjbPrivateCreditManualAuthResponse(AjbPrivateCreditRequest argRequest, BigDecimal argAmount,
        String argAuthorizationCode, String argAdjudicationCode) {
        super(argRequest, new String[0], argAuthorizationCode);
        amount_ = argAmount;
        responseCode_ = argAdjudicationCode;
        setActionCode(AC_APPROVED);
    }

    @Override
    public BigDecimal getAmount() {
        return amount_;
    }

    @Override
    public BigDecimal getApprovedAmount() {
        return amount_;
    }

    @Override
    public String getResponseCode() {
        return responseCode_;
    }

    /** Nothing to evaluate: no host answered. */
    @Override
    protected void evaluateActionCode(String argAuthorizationCode) {
    }
}
