package dtv.xst.dao.cat;
// Stand-in for the POS host's DAO interface dtv.xst.dao.cat.ICustomerAccountPlan (members the module calls; objects come from DataFactory).

public interface ICustomerAccountPlan {
    String getPlanId();
    void setPlanId(String argPlanId);
    String getPlanDescription();
    void setPlanDescription(String argPlanDescription);
    int getDisplayOrder();
    void setDisplayOrder(int argDisplayOrder);
    String getTenderId();
    void setTenderId(String argTenderId);
}
