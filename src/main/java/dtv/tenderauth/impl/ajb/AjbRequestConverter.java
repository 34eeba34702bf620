package dtv.tenderauth.impl.ajb;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.AbstractRequestConverter;

/**
 * Converts an AJB request into its message string.
 */
public class AjbRequestConverter extends AbstractRequestConverter {
    @Override
    protected Object convertRequestImpl(IAuthRequest argAuthRequest) {
        return ((IAjbRequest) argAuthRequest).getMessageString();
    }
}
