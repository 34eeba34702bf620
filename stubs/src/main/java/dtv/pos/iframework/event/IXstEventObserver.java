package dtv.pos.iframework.event;

// Stand-in for the POS host's op that receives events of given types or interfaces while it runs.
public interface IXstEventObserver {

    /** @return the event interfaces observed; none unless the op names some */
    default Class<?>[] getObservedEventInterfaces() {
        return new Class<?>[0];
    }

    IXstEventType[] getObservedEvents();
}
