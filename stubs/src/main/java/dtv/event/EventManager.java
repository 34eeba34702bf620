package dtv.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the POS host's event bus: handlers register on a source (optionally with a constraint) and get
// every event posted from an equal source; a handler registered on no source (null) gets every event.
public class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    private final List<Registration> registrations_ = new CopyOnWriteArrayList<>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void registerEventHandler(IEventAware argHandler, IEventSource argSource, IEventConstraint... argConstraints) {
        registrations_.add(new Registration(argHandler, argSource, argConstraints));
    }

    public void deregisterEventHandler(IEventAware argHandler, IEventSource argSource) {
        registrations_.removeIf(r -> (r.handler_ == argHandler) && Objects.equals(r.source_, argSource));
    }

    /** Delivers the event to every handler registered on its source (or on no source), in registration order. */
    public void post(Event argEvent) {
        List<Registration> targets = new ArrayList<>();
        for (Registration r : registrations_) {
            if (r.accepts(argEvent)) {
                targets.add(r);
            }
        }
        for (Registration r : targets) {
            r.handler_.getEventImplementation().receive(argEvent);
        }
    }

    private static class Registration {
        private final IEventAware handler_;
        private final IEventSource source_;
        private final IEventConstraint[] constraints_;

        Registration(IEventAware argHandler, IEventSource argSource, IEventConstraint[] argConstraints) {
            handler_ = argHandler;
            source_ = argSource;
            constraints_ = argConstraints;
        }

        boolean accepts(Event argEvent) {
            if ((source_ != null) && !source_.equals(argEvent.getSource())) {
                return false;
            }
            for (IEventConstraint c : constraints_) {
                if (!c.matches(argEvent)) {
                    return false;
                }
            }
            return true;
        }
    }
}
