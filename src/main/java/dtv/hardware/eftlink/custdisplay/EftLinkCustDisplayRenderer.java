package dtv.hardware.eftlink.custdisplay;

import dtv.event.EventDescriptor;
import dtv.event.EventEnum;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.custdisplay.IBufferedDisplayCallback;
import dtv.hardware.events.EftLinkSaleNotificationEvent;

import java.math.BigDecimal;

/**
 * Default payment display rendering class for EFTLINK.
 */
public class EftLinkCustDisplayRenderer
        implements IBufferedDisplayCallback {

    private final Eventor _eventor;
    private final EventEnum _event;

    /**
     * Instantiates a new EFTLINK payment display renderer.
     */
    public EftLinkCustDisplayRenderer() {
        super();

        _eventor = new DefaultEventor(new EventDescriptor(EftLinkSaleNotificationEvent.class));
        _event = new EventEnum("EftLinkCustDisplay");
    }

    @Override
    public boolean display(Object argItem) {
        if (argItem == CLEAR_REQUEST) {
            return handleClearRequest();

        }

        if (argItem instanceof EftLinkSaleNotificationEvent) {
            _eventor.post(_event, argItem);

            // TODO Figure out how to determine if delivery was successful.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handle a request to clear the display.
     *
     * @return <code>true</code> if handled by this code, <code>false</code> otherwise.
     */
    public boolean handleClearRequest() {
        return true;
    }

    public void setAmountDue(BigDecimal argAmtDue) {

    }

    public void setChangeDue(BigDecimal argChangeDue) {
    }

    public void subtotalMode(boolean argNewValue) {
    }
}
