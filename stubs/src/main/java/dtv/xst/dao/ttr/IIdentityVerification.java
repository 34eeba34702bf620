package dtv.xst.dao.ttr;
// Stand-in for the POS host's DAO interface dtv.xst.dao.ttr.IIdentityVerification (members the module calls; objects come from DataFactory).

public interface IIdentityVerification {
    String getIdTypeCode();
    String getIdNumber();
    String getIssuingAuthority();
    void setIdNumber(String argIdNumber);
    void setIssuingAuthority(String argIssuingAuthority);
}
