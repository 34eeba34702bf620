package dtv.event;

// Stand-in for the POS host's event poster.
public interface Eventor {

    void post(Object argName);

    void post(Object argName, Object argPayload);
}
