package dtv.tenderauth.impl.event;

import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.xst.dao.ttr.ITenderAuthLog;

/**
 * Authorization response indicating successful authorization.
 */
public final class AuthSuccessResponse extends AbstractAuthResponse {

    private final String responseCode_;

    /**
     * Creates a new AuthSuccessResponse with the given request, authorization code, and
     * adjudication code.
     * 
     * @param argAuthProcess the auth process that generated this response
     * @param argRequest the request from which this response was generated
     * @param argAuthorizationCode the auth code for this response
     * @param argAdjudicationCode the adjudication code for this response
     */
    public AuthSuccessResponse(IAuthProcess argAuthProcess, IAuthRequest argRequest,
        String argAuthorizationCode, String argAdjudicationCode) {
        super(argAuthProcess, argRequest, argAuthorizationCode);
        setSuccess(true);
        responseCode_ = argAdjudicationCode;
    }

    @Override
    public String getResponseCode() {
        return responseCode_;
    }

    @Override
    public void markAuthLogEntry(ITenderAuthLog argLogEntry) {
        super.markAuthLogEntry(argLogEntry);
        argLogEntry.setResponseCode(responseCode_);
    }

}
