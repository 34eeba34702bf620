package dtv.tenderauth;

import dtv.hardware.auth.UserCancelledException;
import dtv.tenderauth.event.IAuthResponse;

import java.util.function.Consumer;

/**
 * Sends requests to the host and turns the replies into responses.
 */
public interface IAuthCommunicator {

    /** Stops the communication in progress, if any. */
    void abortCommunications();

    IAuthResponse sendRequest(IAuthRequest argRequest)
        throws UserCancelledException, ReceiveTimeoutException;

    void setAuthProcess(IAuthProcess argProcess);

    void setRecentCommsProcesser(Consumer<String> argConsumer);

    void setRequestConverter(IAuthRequestConverter argConverter);

    void setResponseConverter(IAuthResponseConverter argConverter);
}
