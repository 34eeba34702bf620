package dtv.tenderauth.impl.eftlink;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.rcptbuilding.IRcptBuilder;
import dtv.tenderauth.impl.eftlink.event.EftLinkRequestType;
import dtv.tenderauth.impl.eftlink.event.EftLinkResponseMessageEvent;
import dtv.tenderauth.impl.eftlink.event.IEftLinkRequestMessageEvent;
import dtv.tenderauth.impl.eftlink.event.IEftLinkResponseMessageEvent;

import javax.inject.Inject;

import manito.eft.interfaces.AttributedText;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The standing handler of EFTLink device requests while no EFTLink op runs (an op deregisters it for the time of its
 * authorization and registers it again when the response came): receipts are printed and acknowledged, requests
 * that need the operator are refused, since no one is asked; display messages need no answer.
 */
public class EftLinkDeviceRequestEventHandler
    extends EventHandler {

    private static final Logger LOG = LogManager.getLogger(EftLinkDeviceRequestEventHandler.class);
    private static final EventDescriptor SOURCE = new EventDescriptor("dtv.hardware.input.EFTLink");

    private final Eventor _eventor = new DefaultEventor(new EventDescriptor(IEftLinkResponseMessageEvent.class));
    private boolean _registered = false;

    @Inject
    private IRcptBuilder _rcptBuilder;
    @Inject
    private IHardwareMgr _hardwareMgr;

    /**
     * Starts handling device requests.
     */
    public synchronized void registerHandler() {
        if (!_registered) {
            EventManager.getInstance().registerEventHandler(this, SOURCE);
            _registered = true;
        }
    }

    /**
     * Stops handling device requests.
     */
    public synchronized void deregisterHandler() {
        EventManager.getInstance().deregisterEventHandler(this, SOURCE);
        _registered = false;
    }

    @Override
    protected void handle(Event argEvent) {
        if (!(argEvent.getPayload() instanceof IEftLinkRequestMessageEvent)) {
            return;
        }
        IEftLinkRequestMessageEvent request = (IEftLinkRequestMessageEvent)argEvent.getPayload();
        EftLinkRequestType type = request.getPromptType();
        if ((type == EftLinkRequestType.DISPLAY) || (type == EftLinkRequestType.CLEAR_SCREEN_REQUEST)) {
            return;
        }
        boolean done = false;
        if (type == EftLinkRequestType.PRINT) {
            EftLinkReceipt receipt = new EftLinkReceipt((AttributedText[])request.getData(), null);
            _hardwareMgr.print(new RcptStack(_rcptBuilder.getRcpts(receipt)), null, false);
            done = true;
        }
        else {
            LOG.warn("no operator to answer the EFTLink request " + request);
        }
        _eventor.post(IEftLinkResponseMessageEvent.class,
                new EftLinkResponseMessageEvent(request.getId(), done, done ? "Y" : null));
    }
}
