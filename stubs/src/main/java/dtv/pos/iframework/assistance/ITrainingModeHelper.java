package dtv.pos.iframework.assistance;
// Stand-in for the POS host's training mode query dtv.pos.iframework.assistance.ITrainingModeHelper (members the module calls).

/** Tells whether the register runs in training mode. */
public interface ITrainingModeHelper {

    boolean isTrainingMode();
}
