/*
 * Handles Xpay settlement by accepting only close-batch requests, refusing manual authorization,
 * and mapping every failure to a CONTINUE action in the NON_AUTH_COMMAND group.
 */
package dtv.tenderauth.impl.xpay;

import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.config.AuthFailedActionTypesConfig;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.config.StringConfig;

public class XpaySettlementAuthProcess
    extends AbstractXpayTenderAuthProcess {

    @Override
    public boolean isManualAuthAllowed(IAuthResponse argResponse) {
        return false;
    }

    @Override
    protected AuthFailedActionTypesConfig getAuthFailedActionTypesConfig(Object argKey) {
        // The key is ignored, and a new config is built on each call.
        AuthFailedActionTypesConfig config = new AuthFailedActionTypesConfig();
        config.setConfigObject("FailedActionType", new StringConfig("CONTINUE"));
        config.setConfigObject("ActionGroup", new StringConfig("NON_AUTH_COMMAND"));
        return config;
    }

	@Override
	protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        // A null request or any other request type fails instanceof and is rejected.
        if (argRequest instanceof XpayCloseBatchAuthRequest) {
        	return true;
        }
		return false;
	}
}
