package dtv.tenderauth;

/**
 * Turns a request into what the communicator sends.
 */
public interface IAuthRequestConverter {

    Object convertRequest(IAuthRequest argRequest);
}
