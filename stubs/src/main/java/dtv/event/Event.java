package dtv.event;

// Stand-in for the POS host's event: a name, the source it was posted from and a payload.
public class Event {

    private final Object name_;
    private final IEventSource source_;
    private final Object payload_;

    public Event(IEventSource argSource, Object argName, Object argPayload) {
        source_ = argSource;
        name_ = argName;
        payload_ = argPayload;
    }

    public Object getName() {
        return name_;
    }

    public IEventSource getSource() {
        return source_;
    }

    public Object getPayload() {
        return payload_;
    }

    /** @return the event that was originally posted (events are not wrapped here, so this one). */
    public Event getBaseEvent() {
        return this;
    }

    @Override
    public String toString() {
        return "Event[" + name_ + " from " + source_ + ": " + payload_ + "]";
    }
}
