package dtv.pos.iframework.security;
// Stand-in for the POS host's logged-on user, as returned by StationState.getSystemUser() (members the module calls).

/** The operator logged on to the register. */
public interface ISystemUser {

    long getOperatorId();
}
