package dtv.tenderauth.impl.ajb.response;

import dtv.i18n.FormattableFactory;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.impl.event.AbstractAuthResponse;

/**
 * The response to a request the host left pending: the request is marked pending, so that cancelling it offers to
 * suspend the transaction and poll the request's status later; retrying asks the host again.
 */
public class AjbSuspendingResponse
    extends AbstractAuthResponse {

    public AjbSuspendingResponse(IAuthProcess argAuthProcess, ISuspendableAuthRequest argRequest) {
        super(argAuthProcess, argRequest, null);
        argRequest.setPending(true);
        setSuccess(false);
        setMessage(FormattableFactory.getInstance().getTranslatable("_ajbAuthorizationPending"));
        allowRetry();
    }
}
