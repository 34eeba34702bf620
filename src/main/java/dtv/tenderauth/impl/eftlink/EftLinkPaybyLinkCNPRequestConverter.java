/*
 * Builds the same EPS request as the Pay-by-Link converter, then marks it customer-not-present.
 */
package dtv.tenderauth.impl.eftlink;

import manito.eft.interfaces.EPSRequest;

/**
 * Converter for card-not-present Pay-by-Link requests
 */
public class EftLinkPaybyLinkCNPRequestConverter extends EftLinkPayByLinkRequestConverter {

    /* (non-Javadoc)
     * @see dtv.tenderauth.impl.eftlink.EftLinkPayByLinkRequestConverter#makeEPSRequest(dtv.tenderauth.impl.eftlink.EftLinkRequest)
     */
    @Override
    protected EPSRequest makeEPSRequest(EftLinkRequest argAuthRequest) {
        EPSRequest request = super.makeEPSRequest(argAuthRequest);
        // Set after the superclass builds the request, so this flag overrides any value it set.
        request.setCustomerNotPresent(true);
        return request;
    }

}
