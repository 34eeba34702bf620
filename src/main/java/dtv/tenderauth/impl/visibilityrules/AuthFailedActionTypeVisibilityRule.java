/*
 * Decides whether a form element is shown, based on the failure actions offered by the current
 * tender-auth response. setParameter stores the action type to look for, and checkVisibilityImpl
 * compares it with each action that retrieveConfiguredFailureActions reads from the edit model's
 * auth response. Access is granted only when one offered action is equivalent to the configured
 * type; otherwise it is denied.
 */
package dtv.tenderauth.impl.visibilityrules;

import dtv.pos.framework.action.access.AbstractFormVisibilityRule;
import dtv.pos.iframework.form.IEditModel;
import dtv.pos.iframework.visibilityrules.AccessLevel;
import dtv.pos.iframework.visibilityrules.IAccessLevel;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.form.TenderAuthEditModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AuthFailedActionTypeVisibilityRule extends AbstractFormVisibilityRule {

    private static final Logger logger_ = LogManager.getLogger(AuthFailedActionTypeVisibilityRule.class);
    private String authFailedActionType_; // This could be changed to AuthFailedActionType and use a IValueTypeConverter

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameter(final String argName, final String argValue) {
        // Both parameter names are matched ignoring case, so "TYPE" also sets the value; any other
        // name goes to the superclass.
        if ("AuthFailedActionType".equalsIgnoreCase(argName) || "type".equalsIgnoreCase(argName)) {
            authFailedActionType_ = argValue.toString();
        } else {
            super.setParameter(argName, argValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IAccessLevel checkVisibilityImpl() {
        // With no type configured, the rule only logs a warning and falls through to DENIED.
        if (authFailedActionType_ == null) {
            logger_.warn("visibility rule misconfigured: AuthFailedActionType not set");
        } else {
            AuthFailedActionType[] actions = retrieveConfiguredFailureActions();
            if (actions != null) {
                for (AuthFailedActionType action : actions) {
                    // Null entries in the array are skipped rather than compared.
                    if (action != null) {
                        // The first equivalent action grants access, and the remaining entries are
                        // not checked.
                        if (action.equivalent(authFailedActionType_)) {
                            return AccessLevel.GRANTED;
                        }
                    }
                }
            }
        }
        return AccessLevel.DENIED;
    }

    /**
     *
     * @return The AuthFailedActionType that this rule will check for.
     */
    protected String getAuthFailedActionType() {
        return authFailedActionType_;
    }

    /**
     * @return An array of all {@link AuthFailedActionType}(s) to check for
     *         "availability".
     */
    protected AuthFailedActionType[] retrieveConfiguredFailureActions() {
        IEditModel editModel = getCurrentEditModel();
        if (editModel instanceof TenderAuthEditModel) {
            TenderAuthEditModel model = (TenderAuthEditModel) editModel;
            IAuthResponse response = model.getAuthResponse();
            return response.getAvailableActions();
        }
        // Any other kind of edit model, including null, yields null, which the caller treats as
        // denied.
        return null;
    }
}
