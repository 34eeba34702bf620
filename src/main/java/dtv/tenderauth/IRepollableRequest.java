package dtv.tenderauth;

import dtv.tenderauth.event.IAuthResponse;

/**
 * A request that can answer a host's "ask again later" with a repoll response.
 */
public interface IRepollableRequest extends IAuthRequest {

    IAuthResponse getRepollResponse(IAuthProcess argProcess, IAuthResponse argResponse);
}
