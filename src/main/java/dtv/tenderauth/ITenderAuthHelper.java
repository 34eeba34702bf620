package dtv.tenderauth;

import dtv.tenderauth.event.IAuthResponse;

/**
 * Decides how the authorize op treats a response.
 */
public interface ITenderAuthHelper {

    /** @return <code>true</code> if the response asks the cashier for more information */
    boolean needsMoreInfo(IAuthResponse argResponse);
}
