package dtv.tenderauth;

/**
 * A request forwarded from the store-and-forward queue: it carries the payload that was stored.
 */
public interface ISilentForwardRequest extends IAuthRequest {

    String getPayload();
}
