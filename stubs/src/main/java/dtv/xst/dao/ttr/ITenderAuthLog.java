package dtv.xst.dao.ttr;
// Stand-in for the POS host's DAO interface dtv.xst.dao.ttr.ITenderAuthLog (members the module calls; objects come from DataFactory).

import java.util.Date;

public interface ITenderAuthLog {
    void setResponseCode(String argResponseCode);
    void setApprovalCode(String argApprovalCode);
    void setReferenceNumber(String argReferenceNumber);
    void setErrorCode(String argErrorCode);
    void setErrorText(String argErrorText);
    void setCustomerName(String argCustomerName);
    void setStartTimestamp(Date argStartTimestamp);
    void setEndTimestamp(Date argEndTimestamp);
}
