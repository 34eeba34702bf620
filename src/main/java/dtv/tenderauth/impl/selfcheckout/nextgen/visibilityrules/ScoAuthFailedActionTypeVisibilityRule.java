/*
 * Supplies the failure actions offered after a tender authorization by reading them from the auth
 * response held in the injected default scope.
 */
package dtv.tenderauth.impl.selfcheckout.nextgen.visibilityrules;

import dtv.pos.common.ValueKeys;
import dtv.pos.framework.scope.DefaultScope;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.visibilityrules.AuthFailedActionTypeVisibilityRule;

import javax.inject.Inject;

public class ScoAuthFailedActionTypeVisibilityRule extends AuthFailedActionTypeVisibilityRule {

	@Inject
	private DefaultScope _defaultScope;

	@Override
	protected AuthFailedActionType[] retrieveConfiguredFailureActions() {
		// The response is fetched on every call, so the offered actions follow whichever response
		// the scope holds at that moment.
		IAuthResponse response = _defaultScope.<IAuthResponse>getValue(ValueKeys.CURRENT_AUTH_RESPONSE);
		return response.getAvailableActions();
	}

}
