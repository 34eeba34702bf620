package dtv.tenderauth.config;

import dtv.util.config.IConfigObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The root of the auth configuration: the configured auth methods by code.
 */
public class AuthConfig implements IConfigObject {

    private final Map<String, AuthProcessConfig> processes_ = new LinkedHashMap<>();

    void addAuthProcessConfig(AuthProcessConfig argConfig) {
        processes_.put(argConfig.getAuthMethodCode(), argConfig);
    }

    public Set<String> getAuthMethodCodes() {
        return processes_.keySet();
    }

    /** @return the auth method's configuration, or <code>null</code> if the code is null or not configured */
    public AuthProcessConfig getAuthProcessConfig(String argAuthMethodCode) {
        return (argAuthMethodCode == null) ? null : processes_.get(argAuthMethodCode);
    }
}
