package dtv.tenderauth.impl.event;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthStatus;
import dtv.tenderauth.event.IAuthStatusListener;

/**
 * Forwards each status update it receives to the status listeners registered on the request given
 * at construction, so those listeners see progress events.
 */
public class RedirectingStatusListener implements IAuthStatusListener {

    private final IAuthRequest request_;

    public RedirectingStatusListener(IAuthRequest argRequest) {
        request_ = argRequest;
    }

    @Override
    public void statusChanged(IAuthStatus argStatus) {
        request_.notifyStatusListeners(argStatus);
    }

}
