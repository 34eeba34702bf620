package dtv.util;
// Stand-in for the POS host's interface dtv.util.IHasParameters (members the module calls).

public interface IHasParameters {

    /** Sets a named (configured) parameter. */
    void setParameter(String argName, Object argValue);
}
