package dtv.tenderauth;

import dtv.pos.iframework.validation.IValidationResult;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.IValueContainer;
import dtv.util.config.ParameterConfig;
import dtv.util.xmlexport.SerializedXmlQueue;

import org.apache.logging.log4j.Logger;

/**
 * An authorization process: it sends requests to the host of one auth method and hands back the responses.
 */
public interface IAuthProcess {

    void addOfflineListener(IOfflineListener argListener);

    void cancelRequest(IAuthRequest argRequest);

    /**
     * Forwards what the store-and-forward queue holds.
     *
     * @return <code>true</code> if the queue was processed as expected
     */
    boolean clearStoreAndForwardQueue();

    Logger getAuthLog();

    String getAuthMethodCode();

    /**
     * Prepares the request for a manual authorization: sets the information to show and enter.
     *
     * @param argRequest the request
     * @return the request to process with the entered information
     */
    IAuthRequest getManualAuthInfo(IAuthRequest argRequest);

    IValueContainer getParameters();

    SerializedXmlQueue getPendingSafQueue();

    boolean isCancelAuthAllowed(IAuthRequest argRequest);

    boolean isManualAuthAllowed(IAuthResponse argResponse);

    boolean isOffline();

    boolean isTokenizationEnabled();

    /**
     * Processes the request; the response is added to the request and posted to the op when it is ready.
     *
     * @param argRequest the request
     */
    void processRequest(IAuthRequest argRequest);

    void setAuthMethodCode(String argCode);

    void setOffline(boolean argOffline);

    void setParameter(ParameterConfig argConfig);

    IValidationResult validateManualAuthAllowed(IAuthRequest argRequest);
}
