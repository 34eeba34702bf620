package dtv.xst.dao.com;
// Stand-in for the POS host's DAO interface dtv.xst.dao.com.IReasonCode (members the module calls; objects come from DataFactory).

public interface IReasonCode {
    String getReasonTypeCode();
}
