package dtv.tenderauth.impl;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.IAuthRequestConverter;

/**
 * Base of the request converters: the request's sensitive data is loaded only while it is converted.
 */
public abstract class AbstractRequestConverter
    implements IAuthRequestConverter
{
    @Override
    public final Object convertRequest(IAuthRequest argRequest)
    {
        argRequest.loadSensitiveData();
        try {
            return convertRequestImpl(argRequest);
        }
        finally {
            argRequest.unloadSensitiveData();
        }
    }

    /**
     * Converts the request, whose sensitive data is loaded.
     *
     * @param argRequest the request
     * @return what the communicator sends
     */
    protected abstract Object convertRequestImpl(IAuthRequest argRequest);
}
