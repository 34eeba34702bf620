package dtv.tenderauth.impl.authcode;

import dtv.tenderauth.IAuthRequest;

/**
 * Makes the authorization code of a request approved locally (by floor limit).
 */
public interface IAuthCodeProducer {

    String produceAuthCode(IAuthRequest argRequest);
}
