package dtv.pos.framework.scope;

import dtv.event.EventDescriptor;
import dtv.event.EventEnum;
import dtv.event.IEventSource;
import dtv.event.eventor.DefaultEventor;
import dtv.pos.common.TransactionType;
import dtv.xst.dao.trn.IPosTransaction;

// Stand-in for the POS host's scope of the current transaction: the transaction and the values kept with it.
public class TransactionScope extends DefaultScope {

    /** Posted when the current transaction is set; the payload is the transaction. */
    public static final EventEnum CURRENT_TRANSACTION = new EventEnum("CURRENT_TRANSACTION");
    /** Posted when the current transaction was changed. */
    public static final EventEnum TRANSACTION_MODIFIED = new EventEnum("TRANSACTION_MODIFIED");

    private final IEventSource eventSource_ = new EventDescriptor(TransactionScope.class);
    private IPosTransaction transaction_;

    public IEventSource getEventSource() {
        return eventSource_;
    }

    public IPosTransaction getTransaction() {
        return transaction_;
    }

    /** @return the current transaction if it is of the given type, else <code>null</code> */
    @SuppressWarnings("unchecked")
    public <T extends IPosTransaction> T getTransaction(TransactionType argType) {
        return ((transaction_ != null) && argType.getName().equals(transaction_.getTransactionTypeCode()))
            ? (T)transaction_ : null;
    }

    public void setTransaction(IPosTransaction argTransaction) {
        transaction_ = argTransaction;
        new DefaultEventor(eventSource_).post(CURRENT_TRANSACTION, argTransaction);
    }
}
