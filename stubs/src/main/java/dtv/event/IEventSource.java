package dtv.event;

// Stand-in for the POS host's event source marker: what events are posted from and handlers register on.
public interface IEventSource {
}
