package dtv.xst.dao.cat;
// Stand-in for the POS host's DAO interface dtv.xst.dao.cat.ICustomerAccountPlan (members the module calls; objects come from DataFactory).

public interface ICustomerAccountPlan {
    String getPlanId();
    String getPlanDescription();
    int getDisplayOrder();
}
