package dtv.tenderauth.impl.ajb.response;

import dtv.tenderauth.impl.ajb.IAjbAuthResponse;

/**
 * The response to a private credit application: its action code (0 approved, 2001-2006 the application codes), the
 * account it opened and the credit line approved.
 */
public interface IAjbPrivateCreditApplicationResponse
    extends IAjbAuthResponse {

    /** @return the number of the account the application opened, or found */
    String getAccountNumber();
}
