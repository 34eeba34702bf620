package dtv.tenderauth.impl.opera;

import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.ITenderAuthRequest;

/**
 * Posts room charges to the Opera property-management system, and takes them back on a void: the request's fields
 * go to Opera through the configured communicator, and the line is updated from Opera's response.
 */
public class OperaAuthProcess extends AbstractOperaAuthProcess {

    /** @return whether the request is an Opera request */
    @Override
    protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        return argRequest instanceof IOperaRequest;
    }

    /** @return whether the request takes back an earlier posting (a void of a tender or of a refund) */
    @Override
    protected boolean isVoid(ITenderAuthRequest argRequest) {
        AuthRequestType type = argRequest.getRequestType();
        return (type == AuthRequestType.VOID_TENDER) || (type == AuthRequestType.VOID_REFUND_TENDER);
    }
}
