package dtv.xst.dao.tnd;
// Stand-in for the POS host's DAO interface dtv.xst.dao.tnd.ITender (members the module calls).

public interface ITender {
    String getTenderId();
    String getTenderTypecode();
    String getDescription();
    ITenderOptions getOptions();
}
