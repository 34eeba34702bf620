package dtv.event;

// Stand-in for the POS host's event handler base class.
public abstract class EventHandler implements IEventAware {

    @Override
    public EventHandler getEventImplementation() {
        return this;
    }

    protected abstract void handle(Event argEvent);

    void receive(Event argEvent) {
        handle(argEvent);
    }
}
