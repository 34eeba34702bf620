package dtv.tenderauth.impl.event;

import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ISuspendableAuthRequest;

/**
 * The express purpose of this subclass is to flag the response as a repoll.
 */
public class RepollResponse extends AbstractAuthResponse {

    private final IAuthRequest repollRequest_;

    public RepollResponse(IAuthProcess argAuthProcess, IAuthRequest argRequest,
        IAuthRequest argFollowupRequest) {
        super(argAuthProcess, argRequest, null);
        if (argFollowupRequest == null) {
            throw new NullPointerException("follow-up request cannot be null");
        }
        repollRequest_ = argFollowupRequest;
    }

    /**
     * The follow-up request is obtained from the suspendable request when it is asked for.
     */
    public RepollResponse(IAuthProcess argAuthProcess, ISuspendableAuthRequest argRequest) {
        super(argAuthProcess, argRequest, null);
        repollRequest_ = null;
    }

    public IAuthRequest getRepollRequest() {
        if (repollRequest_ == null) {
            return ((ISuspendableAuthRequest) getRequest()).getRepollRequest(getAuthProcess());
        } else {
            return repollRequest_;
        }
    }

}
