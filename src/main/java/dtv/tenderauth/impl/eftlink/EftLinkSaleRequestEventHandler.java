package dtv.tenderauth.impl.eftlink;

/**
 * The standing handler of the sale notifications that go to EFTLink (the customer display's sale events); an EFTLink
 * op deregisters it for the time of its authorization and waits until the notification in progress is done.
 */
public class EftLinkSaleRequestEventHandler {

    private boolean _registered = false;
    private volatile boolean _completed = true;

    /**
     * Starts handling sale notifications.
     */
    public synchronized void registerHandler() {
        _registered = true;
    }

    /**
     * Stops handling sale notifications; one in progress still ends.
     */
    public synchronized void deregisterHandler() {
        _registered = false;
    }

    /**
     * @return whether no sale notification is in progress
     */
    public boolean isCompleted() {
        return _completed;
    }
}
