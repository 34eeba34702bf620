package dtv.tenderauth.impl.ajb.process;

import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditResponse;

/**
 * Private Credit Authorization process for ADS.
 * 
 */
public class AjbPrivateCreditADSAuthProcess extends AjbPrivateCreditAuthProcess {

    /**
     * {@inheritDoc}
     * <p>
     * Overridden to do nothing on lookup.
     */
    @Override
    protected void handleLookup(AjbPrivateCreditResponse argResponse) {}

}
