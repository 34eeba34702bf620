package dtv.event;

// Stand-in for the POS host's event filter.
public interface IEventConstraint {

    boolean matches(Event argEvent);
}
