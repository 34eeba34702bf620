package dtv.event;

import java.util.Objects;

// Stand-in for the POS host's event source descriptor: a named source; descriptors with the same name are the same source.
public class EventDescriptor implements IEventSource {

    private final Object name_;

    public EventDescriptor(Object argName) {
        this(argName, null);
    }

    /** @param argOwner the object that posts from the source (not kept here) */
    public EventDescriptor(Object argName, Object argOwner) {
        name_ = argName;
    }

    @Override
    public boolean equals(Object argOther) {
        return (argOther instanceof EventDescriptor) && Objects.equals(name_, ((EventDescriptor)argOther).name_);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name_);
    }

    @Override
    public String toString() {
        return "EventDescriptor[" + name_ + "]";
    }
}
