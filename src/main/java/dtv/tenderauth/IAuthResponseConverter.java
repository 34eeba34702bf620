package dtv.tenderauth;

import dtv.tenderauth.event.IAuthResponse;

/**
 * Turns what the communicator received into a response to the request.
 */
public interface IAuthResponseConverter {

    IAuthResponse convertResponse(Object argResponse, IAuthRequest argRequest);
}
