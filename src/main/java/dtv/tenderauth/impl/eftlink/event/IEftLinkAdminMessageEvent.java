package dtv.tenderauth.impl.eftlink.event;

import dtv.pos.iframework.event.IXstEvent;

public interface IEftLinkAdminMessageEvent
    extends IXstEvent {

    /**
     * Returns whether the administrative message to EftLink was successful.
     * 
     * @return true if successful.
     */
    boolean isSuccessful();
}
