package dtv.xst.dao.cat;
// Stand-in for the POS host's DAO interface dtv.xst.dao.cat.ICustomerAccountAuthorization (members the module calls; objects come from DataFactory).

import java.util.Date;

public interface ICustomerAccountAuthorization {
    long getOrganizationId();
    long getRetailLocationId();
    long getWorkstationId();
    Date getBusinessDate();
    long getTransactionSequence();
    String getAuthorizationType();
    String getStatusCode();
    void setStatusCode(String argStatusCode);
    Date getStatusDatetime();
    void setStatusDatetime(Date argStatusDatetime);
}
