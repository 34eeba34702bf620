package dtv.event;

// Stand-in for the POS host's event listener contract: something that hands over the handler that receives events.
public interface IEventAware {

    EventHandler getEventImplementation();
}
