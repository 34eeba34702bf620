package dtv.tenderauth;

/**
 * Told when a process goes offline or comes back online.
 */
public interface IOfflineListener {

    void stateChanged(IAuthProcess argProcess);
}
