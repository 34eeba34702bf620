package dtv.event.constraint;

import java.util.Objects;

import dtv.event.Event;
import dtv.event.IEventConstraint;

// Stand-in for the POS host's constraint that passes events posted under one name.
public class NameConstraint implements IEventConstraint {

    private final Object name_;

    public NameConstraint(Object argName) {
        name_ = argName;
    }

    @Override
    public boolean matches(Event argEvent) {
        return Objects.equals(name_, argEvent.getName());
    }
}
