package dtv.xst.daocommon;
// Stand-in for the POS host's transaction manager interface dtv.xst.daocommon.IRetailTransactionManager (the event name the module listens for).

public interface IRetailTransactionManager {
    String TRANSACTION_UPDATED = "TRANSACTION_UPDATED";
}
