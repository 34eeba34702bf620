package dtv.tenderauth.event;

/**
 * A response to a credit card authorization.
 */
public interface ICreditAuthResponse extends IAuthResponse {

    String getPosDataCode();

    String getPs2000();
}
