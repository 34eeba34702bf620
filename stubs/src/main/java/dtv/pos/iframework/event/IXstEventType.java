package dtv.pos.iframework.event;

// Stand-in for the POS host's event type marker (members the module calls).
public interface IXstEventType {
}
