package dtv.pos.iframework;
// Stand-in for the POS host's persistables bag dtv.pos.iframework.IPersistablesBag (members the module calls).

/** Collects objects that are to be persisted with the current work. */
public interface IPersistablesBag {

    void addObject(Object argObject);
}
