package dtv.tenderauth;

import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.event.IAuthResponseListener;
import dtv.tenderauth.event.IAuthStatus;
import dtv.tenderauth.event.IAuthStatusListener;
import dtv.util.IHasParameters;
import dtv.xst.dao.trl.IAuthorizableLineItem;

import java.math.BigDecimal;

/**
 * A request for authorization, with the responses it has received so far.
 */
public interface IAuthRequest extends IHasParameters {

    void addResponse(IAuthResponse argResponse);

    void addResponse(IAuthResponse argResponse, boolean argNotifyListeners);

    void addResponseListener(IAuthResponseListener argListener);

    void addStatusListener(IAuthStatusListener argListener);

    BigDecimal getAmount();

    HostList getHostList();

    IAuthorizableLineItem getLineItem();

    String[] getMessageKeys(IAuthResponse argResponse);

    IAuthInfo getMoreAuthInfo();

    AuthRequestType getRequestType();

    /** @return the responses received so far, oldest first, or <code>null</code> if there are none yet */
    IAuthResponse[] getResponses();

    int getRetryCount();

    /**
     * @return the response of a successful manual authorization of this request
     */
    IAuthResponse getSuccessfulManualAuthResponse(IAuthProcess argProcess, BigDecimal argAmount,
        String argAuthorizationCode, String argAdjudicationCode);

    boolean isCancelAllowed();

    boolean isCidRetryAllowed();

    /** Puts the card data that is kept out of the request otherwise into it, before it is converted. */
    void loadSensitiveData();

    void notifyStatusListeners(IAuthStatus argStatus);

    /** Sets what is fixed when the request is sent (sequence numbers, times). */
    void prepRequest();

    void removeResponseListener(IAuthResponseListener argListener);

    void removeStatusListener(IAuthStatusListener argListener);

    void setHostList(HostList argHostList);

    void setMoreAuthInfo(IAuthInfo argInfo);

    void setRetryCount(int argCount);

    /** Takes the card data out of the request again after it was converted. */
    void unloadSensitiveData();
}
