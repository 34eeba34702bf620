package dtv.tenderauth;

import dtv.util.crypto.EncString;

/**
 * A credit card request that may be sent again with a re-entered card security code.
 */
public interface ICreditAuthRequest extends ITenderAuthRequest {

    void processReenteredCid(EncString argCid);
}
