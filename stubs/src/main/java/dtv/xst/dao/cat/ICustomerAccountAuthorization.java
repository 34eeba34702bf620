package dtv.xst.dao.cat;
// Stand-in for the POS host's DAO interface dtv.xst.dao.cat.ICustomerAccountAuthorization (members the module calls; objects come from DataFactory).

import java.util.Date;

public interface ICustomerAccountAuthorization {
    long getOrganizationId();
    void setOrganizationId(long argOrganizationId);
    long getRetailLocationId();
    void setRetailLocationId(long argRetailLocationId);
    long getWorkstationId();
    void setWorkstationId(long argWorkstationId);
    Date getBusinessDate();
    void setBusinessDate(Date argBusinessDate);
    long getTransactionSequence();
    void setTransactionSequence(long argTransactionSequence);
    String getAuthorizationType();
    void setAuthorizationType(String argAuthorizationType);
    String getStatusCode();
    void setStatusCode(String argStatusCode);
    Date getStatusDatetime();
    void setStatusDatetime(Date argStatusDatetime);
}
