package dtv.tenderauth.impl.eftlink.event;

import dtv.pos.framework.event.XstEvent;
import dtv.pos.iframework.event.IXstEventType;
import dtv.tenderauth.impl.event.AuthEventType;

/**
 * Implementation of {@link IEftLinkAdminMessageEvent} for carrying the success or failure status of
 * an administrative message to EftLink.
 * 
 */
@SuppressWarnings("serial")
public class EftLinkAdminMessageEvent
        extends XstEvent
    implements IEftLinkAdminMessageEvent {

    private boolean successful_;

    /**
     * Instantiates the event with the provided information and a default event type.
     * 
     * @param argResult
     */
    public EftLinkAdminMessageEvent(boolean argResult) {
        super(AuthEventType.ADMINISTRATIVE_MESSAGE);
        successful_ = argResult;
    }

    /**
     * Instantiates the event with the provided information.
     * 
     * @param argEventType
     * @param argEventData
     * @param argResult
     */
    public EftLinkAdminMessageEvent(IXstEventType argEventType,
                                    Object argEventData,
                                    boolean argResult) {
        super(argEventType, argEventData);
        successful_ = argResult;
    }

    /**
     * {@inheritDoc}
     * 
     * @see dtv.tenderauth.impl.eftlink.event.IEftLinkAdminMessageEvent#isSuccessful()
     */
    public boolean isSuccessful() {
        return successful_;
    }
}
