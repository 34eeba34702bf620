package dtv.tenderauth.config;

import dtv.util.config.IConfigObject;
import dtv.util.config.ParameterConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration of one auth method: its process class, the auth method it inherits from, its raw
 * parameters, and the request class (with its parameters) for each request type.
 */
public class AuthProcessConfig implements IConfigObject {

    private final String authMethodCode_;
    private final String processClassName_;
    private final String parentAuthMethodCode_;
    private final boolean enabled_;
    private final List<ParameterConfig> parameters_ = new ArrayList<>();
    private final Map<String, String> requestClassNames_ = new HashMap<>();
    private final Map<String, List<ParameterConfig>> requestParameters_ = new HashMap<>();

    public AuthProcessConfig(String argAuthMethodCode, String argProcessClassName, String argParentAuthMethodCode,
        boolean argEnabled) {
        authMethodCode_ = argAuthMethodCode;
        processClassName_ = argProcessClassName;
        parentAuthMethodCode_ = argParentAuthMethodCode;
        enabled_ = argEnabled;
    }

    void addParameter(ParameterConfig argParameter) {
        parameters_.add(argParameter);
    }

    void addRequest(String argRequestType, String argClassName, List<ParameterConfig> argParameters) {
        requestClassNames_.put(argRequestType, argClassName);
        requestParameters_.put(argRequestType, argParameters);
    }

    public String getAuthMethodCode() {
        return authMethodCode_;
    }

    /** @return the code of the auth method whose settings this one inherits, or <code>null</code> */
    public String getParentAuthMethodCode() {
        return parentAuthMethodCode_;
    }

    /** @return the process class name configured here (not inherited), or <code>null</code> */
    public String getProcessClassName() {
        return processClassName_;
    }

    /** @return the parameters configured here (not inherited), in file order */
    public List<ParameterConfig> getRawParameters() {
        return parameters_;
    }

    /** @return the request class name configured here for the request type, or <code>null</code> */
    public String getRequestClassName(String argRequestType) {
        return requestClassNames_.get(argRequestType);
    }

    /** @return the parameters of the request configured here for the request type */
    public List<ParameterConfig> getRequestParameters(String argRequestType) {
        return requestParameters_.get(argRequestType);
    }

    public boolean isEnabled() {
        return enabled_;
    }
}
