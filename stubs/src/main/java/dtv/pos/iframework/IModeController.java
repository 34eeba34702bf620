package dtv.pos.iframework;
// Stand-in for the POS host's mode controller dtv.pos.iframework.IModeController (members the module calls).

/** Controls the register's current mode; gives its station model. */
public interface IModeController {

    IStationModel getStationModel();
}
