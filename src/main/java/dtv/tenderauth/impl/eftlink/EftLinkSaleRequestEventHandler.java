package dtv.tenderauth.impl.eftlink;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.hardware.events.EftLinkSaleNotificationEvent;
import dtv.pos.common.SysConfigAccessor;
import dtv.xst.dao.trn.IPosTransaction;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The standing handler of the sale notifications that go to EFTLink: it consumes the sale events the EFTLink
 * customer display posts ("EftLinkCustDisplay") and sends each with an {@link EftLinkSaleRequestMessageHandler} to
 * the EFTLink hosts of the EFTLink tender's auth method. An EFTLink op deregisters it for the time of its
 * authorization and waits until the notification in progress is done.
 */
public class EftLinkSaleRequestEventHandler
    extends EventHandler {

    private static final EventDescriptor SOURCE = new EventDescriptor(EftLinkSaleNotificationEvent.class);

    private boolean _registered = false;
    private volatile boolean _completed = true;

    @Inject
    private Provider<EftLinkSaleRequestMessageHandler> _handlerProvider;
    @Inject
    private SysConfigAccessor _sysConfig;

    /**
     * Starts handling sale notifications.
     */
    public synchronized void registerHandler() {
        if (!_registered) {
            EventManager.getInstance().registerEventHandler(this, SOURCE);
            _registered = true;
        }
    }

    /**
     * Stops handling sale notifications; one in progress still ends.
     */
    public synchronized void deregisterHandler() {
        EventManager.getInstance().deregisterEventHandler(this, SOURCE);
        _registered = false;
    }

    /**
     * @return whether no sale notification is in progress
     */
    public boolean isCompleted() {
        return _completed;
    }

    @Override
    protected void handle(Event argEvent) {
        if (!(argEvent.getPayload() instanceof EftLinkSaleNotificationEvent)) {
            return;
        }
        EftLinkSaleNotificationEvent event = (EftLinkSaleNotificationEvent)argEvent.getPayload();
        _completed = false;
        try {
            EftLinkSaleRequestMessageHandler handler = _handlerProvider.get();
            handler.setRequestType(event.getType().toString());
            handler.setTransaction((IPosTransaction)event.getData());
            handler.setTenderId(_sysConfig.getEftLinkTenderId());
            handler.init();
            handler.run();
        }
        finally {
            _completed = true;
        }
    }
}
