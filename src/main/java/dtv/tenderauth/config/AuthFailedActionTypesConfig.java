package dtv.tenderauth.config;

import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.tenderauth.AuthFailedActionType;
import dtv.util.config.ConfigException;
import dtv.util.config.IConfigObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions offered after a failure, and the action group of the failed form: one entry of a process's
 * <code>actionMap</code>.
 */
public class AuthFailedActionTypesConfig implements IConfigObject {

    private final List<AuthFailedActionType> types_ = new ArrayList<>();
    private DataActionGroupKey actionGroup_ = DataActionGroupKey.DEFAULT;

    public AuthFailedActionType[] getAuthFailedActionTypes() {
        return types_.toArray(new AuthFailedActionType[types_.size()]);
    }

    public DataActionGroupKey getDataActionGroupKey() {
        return actionGroup_;
    }

    /**
     * Takes a "FailedActionType" (may repeat; each adds one type) or the "ActionGroup" of the failed form.
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        if ("FailedActionType".equalsIgnoreCase(argKey)) {
            AuthFailedActionType type = AuthFailedActionType.forName(argValue.toString());
            if (type == null) {
                throw new ConfigException("unknown FailedActionType " + argValue);
            }
            types_.add(type);
        }
        else if ("ActionGroup".equalsIgnoreCase(argKey)) {
            actionGroup_ = DataActionGroupKey.forName(argValue.toString().trim());
        }
        else {
            IConfigObject.super.setConfigObject(argKey, argValue);
        }
    }

    @Override
    public String toString() {
        return types_ + "/" + actionGroup_;
    }
}
