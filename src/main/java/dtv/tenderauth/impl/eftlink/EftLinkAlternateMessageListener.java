package dtv.tenderauth.impl.eftlink;

import dtv.hardware.keyboard.IPosKeyEventDispatcher;
import dtv.tenderauth.impl.eftlink.event.IEftLinkRequestMessageEvent;

import javax.inject.Inject;

/**
 * listener class for handling request events by routing them through the event dispatcher
 *
 */
public class EftLinkAlternateMessageListener extends EftLinkMessageListener {

    /** Event dispatcher object */
    @Inject
    private IPosKeyEventDispatcher _eventDispatcher;

    @Override
    protected void postEvent(IEftLinkRequestMessageEvent argEvent) {
        _eventDispatcher.routeEvent(argEvent);
    }
}
