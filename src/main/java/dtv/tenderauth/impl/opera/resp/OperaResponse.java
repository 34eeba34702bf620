package dtv.tenderauth.impl.opera.resp;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.event.AbstractAuthResponse;
import dtv.tenderauth.impl.opera.IOperaAuthResponse;
import dtv.util.StringUtils;

import java.util.Map;

/**
 * The <code>OperaResponse</code> is an <code>IAuthResponse</code> representing the response to an
 * Oracle Opera request
 * 
 */
public class OperaResponse extends AbstractAuthResponse implements IOperaAuthResponse {
    /** holder for values from the response */
    private final Map<String, Object> map_;

    /**
     * ctor
     * 
     * @param argRequest the request this responds to
     * @param argMap values from the remote authorization service's response
     */
    public OperaResponse(IAuthRequest argRequest, Map<String, Object> argMap) {
        super(null, argRequest, (String) argMap.get("AuthorizationCode"));
        this.map_ = argMap;
        if ("OK".equals(getResponseCode())) {
            setSuccess(true);
        }
    }


    /**
     * Simple method to return a non-null value from the map
     * 
     * @param argKey what you are looking for
     * @return value for the key or an empty value (not null)
     */
    public String get(String argKey) {
        return StringUtils.nonNull(map_.get(argKey));
    }

    /**
     * @see dtv.tenderauth.impl.opera.IOperaAuthResponse#getActionCode()
     */
    @Override
    public String getActionCode() {
        return get("ResponseCode");
    }

    /**
     * @see dtv.tenderauth.impl.opera.IOperaAuthResponse#getErrorCode()
     */
    @Override
    public String getErrorCode() {
        return get("ErrorCode");
    }

    /**
     * @see dtv.tenderauth.impl.opera.IOperaAuthResponse#getErrorText()
     */
    @Override
    public String getErrorText() {
        return get("ErrorText");
    }

    /**
     * @see dtv.tenderauth.event.IAuthResponse#getResponseCode()
     */
    @Override
    public String getResponseCode() {
        return getActionCode();
    }
}
