package dtv.tenderauth.event;

/**
 * Told of the progress of an authorization.
 */
public interface IAuthStatusListener {

    void statusChanged(IAuthStatus argStatus);
}
