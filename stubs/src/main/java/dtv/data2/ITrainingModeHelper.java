package dtv.data2;
// Stand-in for the POS host's interface dtv.data2.ITrainingModeHelper: tells whether the register runs in training mode (injected).

public interface ITrainingModeHelper {
    boolean isTrainingMode();
}
