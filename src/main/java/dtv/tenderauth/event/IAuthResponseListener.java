package dtv.tenderauth.event;

/**
 * Told when a response is added to a request.
 */
public interface IAuthResponseListener {

    void responseOccurred(IAuthResponse argResponse);
}
