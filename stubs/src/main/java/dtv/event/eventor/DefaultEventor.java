package dtv.event.eventor;

import dtv.event.Event;
import dtv.event.EventManager;
import dtv.event.Eventor;
import dtv.event.IEventSource;

// Stand-in for the POS host's event poster: posts each event from its source to the event manager.
public class DefaultEventor implements Eventor {

    private final IEventSource source_;

    public DefaultEventor(IEventSource argSource) {
        source_ = argSource;
    }

    @Override
    public void post(Object argName) {
        post(argName, null);
    }

    @Override
    public void post(Object argName, Object argPayload) {
        EventManager.getInstance().post(new Event(source_, argName, argPayload));
    }
}
