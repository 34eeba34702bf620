package dtv.pos.iframework.visibilityrules;
// Stand-in for the POS host's access levels dtv.pos.iframework.visibilityrules.AccessLevel (members the module calls).

/** Access granted or denied. */
public enum AccessLevel implements IAccessLevel {
    GRANTED,
    DENIED
}
