package dtv.pos.iframework.op;

// Stand-in for the POS host's op outcome: what the host does after an op answered an event.
public enum OpStatus {
    /** The op is done; the chain goes on. */
    COMPLETE,
    /** The op shows something and takes the answer. */
    INCOMPLETE,
    /** The op waits for the next event. */
    WAIT,
    /** The op failed; the chain stops. */
    ERROR,
    /** The chain goes back: the earlier ops are reversed. */
    BACKUP
}
