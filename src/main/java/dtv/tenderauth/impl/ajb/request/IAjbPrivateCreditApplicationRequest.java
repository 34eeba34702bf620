package dtv.tenderauth.impl.ajb.request;

import dtv.pos.customer.credit.model.PrivateCreditApplicationModel;
import dtv.tenderauth.impl.ajb.IAjbRequest;

/**
 * Defines methods that all private credit application request should implement.
 *
 */
public interface IAjbPrivateCreditApplicationRequest
    extends IAjbRequest {

    /**
     * Returns the credit application model.
     * @return value of the property
     */
    public PrivateCreditApplicationModel getApplicationModel();

    /**
     * Print a report indicating the results of the PrivateCreditApplication.
     */
    public void printReport();
}
