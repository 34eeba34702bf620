package dtv.pos.iframework.event;

// Stand-in for the POS host's op that receives events of given types or interfaces while it runs.
public interface IXstEventObserver {

    Class<?>[] getObservedEventInterfaces();

    IXstEventType[] getObservedEvents();
}
