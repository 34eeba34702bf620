package dtv.tenderauth.impl.eftlink;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.IAuthResponseConverter;
import dtv.tenderauth.event.IAuthResponse;

import manito.eft.interfaces.EPSResult;

/**
 * Converts the result of an EFTLink card service request into the response of its request.
 */
public class EftLinkResponseConverter
    implements IAuthResponseConverter {

    /**
     * {@inheritDoc}
     *
     * @param argResponse the {@link EPSResult} EFTLink returned
     */
    @Override
    public IAuthResponse convertResponse(Object argResponse, IAuthRequest argRequest) {
        EPSResult result = (EPSResult)argResponse;
        return new EftLinkResponse(null, argRequest, result.getAuthorisationCode(), result);
    }
}
