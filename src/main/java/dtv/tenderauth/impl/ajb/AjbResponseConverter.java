package dtv.tenderauth.impl.ajb;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.IAuthResponseConverter;
import dtv.tenderauth.event.IAuthResponse;

/**
 * Converts an AJB reply into the response of its request: the reply is split into its comma separated fields, and
 * field 37 is the authorization code.
 */
public class AjbResponseConverter
    implements IAuthResponseConverter {

    private static final int AUTH_CODE = 37;

    @Override
    public IAuthResponse convertResponse(Object argResponse, IAuthRequest argRequest) {
        String[] fields = argResponse.toString().split(",", -1);
        return ((IAjbRequest)argRequest).getResponse(fields, (fields.length >= AUTH_CODE) ? fields[AUTH_CODE - 1] : null);
    }
}
