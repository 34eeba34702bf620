package dtv.pos.iframework.event;

// Stand-in for the POS host's event interface: an event an op receives (members the module calls).
public interface IXstEvent {

    IXstEventType getType();

    Object getData();

    void setData(Object argData);

    String getStringData();

    /** @return the event's name: the name of its type */
    String getName();
}
