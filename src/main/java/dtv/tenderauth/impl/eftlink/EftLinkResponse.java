/*
 * Builds an authorization response from an EFT EPSResult by copying its success flag, deriving a
 * signed approved amount from its tender, and keeping the result so its error code can be returned
 * as the response code.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.event.AbstractAuthResponse;

import java.math.BigDecimal;

import manito.eft.interfaces.EPSResult;

public class EftLinkResponse extends AbstractAuthResponse {
    private EPSResult _epsResult;

    /**
     * Constructor
     * 
     * @param argAuthProcess
     * @param argRequest
     * @param argAuthorizationCode
     */
    public EftLinkResponse(IAuthProcess argAuthProcess, IAuthRequest argRequest, String argAuthorizationCode) {
        super(argAuthProcess, argRequest, argAuthorizationCode);
    }

    /**
     * 
     * @param argAuthProcess
     * @param argRequest
     * @param argAuthorizationCode
     * @param argEpsResult
     */
    public EftLinkResponse(IAuthProcess argAuthProcess, IAuthRequest argRequest, String argAuthorizationCode,
            EPSResult argEpsResult) {
        super(argAuthProcess, argRequest, argAuthorizationCode);
        this.setSuccess(argEpsResult.isSuccessful());
        if (argEpsResult.getTender() != null) {
            // When the request amount is below zero, the approved amount is forced negative, so a
            // request of -25.00 with a tender of 25.00 gives -25.00. A null request amount counts
            // as zero and keeps the tender as given.
            BigDecimal approvedAmount = BigDecimal.ZERO
                    .compareTo((argRequest.getAmount() != null) ? argRequest.getAmount() : BigDecimal.ZERO) >= 1 ? argEpsResult.getTender().abs().negate() : argEpsResult.getTender();

            this.setAmount(approvedAmount);
        } else
            this.setAmount(BigDecimal.ZERO);

        _epsResult = argEpsResult;
    }


    public EPSResult getEpsResult() {
        return _epsResult;
    }


    @Override
    public String getResponseCode() {
        // The numeric EPS error code, turned into a string.
        return Integer.toString(_epsResult.getErrorCode());
    }
}
