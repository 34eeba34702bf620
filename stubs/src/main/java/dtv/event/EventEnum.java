package dtv.event;

// Stand-in for the POS host's event name: a named value that events are posted under.
public class EventEnum {

    private final String name_;

    public EventEnum(String argName) {
        name_ = argName;
    }

    @Override
    public boolean equals(Object argOther) {
        return (argOther instanceof EventEnum) && name_.equals(((EventEnum)argOther).name_);
    }

    @Override
    public int hashCode() {
        return name_.hashCode();
    }

    @Override
    public String toString() {
        return name_;
    }
}
