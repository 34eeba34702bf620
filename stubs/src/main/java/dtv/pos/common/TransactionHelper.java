package dtv.pos.common;
// Stand-in for the POS host's transaction helper dtv.pos.common.TransactionHelper (members the module calls).

import dtv.data2.access.DataFactory;
import dtv.pos.framework.scope.TransactionScope;
import dtv.pos.iframework.IPersistablesBag;
import dtv.pos.iframework.security.StationState;
import dtv.util.sequence.SequenceFactory;
import dtv.util.temp.InjectionHammer;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.trn.PosTransactionId;

import java.util.Date;

/** Creates, completes and persists transactions through DataFactory. */
public final class TransactionHelper {

    /** The sequence that numbers the register's transactions. */
    public static final String TRANSACTION_SEQUENCE = "TRANSACTION";

    private TransactionHelper() {
    }

    /** @return a bag whose objects are persisted (DataFactory.makePersistent) as they are added */
    public static IPersistablesBag getPersistables() {
        return DataFactory::makePersistent;
    }

    /**
     * Creates a transaction of the type at this store and register on the business date, numbered with the next
     * value of the sequence {@link #TRANSACTION_SEQUENCE}; a RETAIL_SALE is an IRetailTransaction. It becomes the
     * current transaction of the transaction scope.
     */
    public static IPosTransaction createTransaction(TransactionType argType) {
        StationState station = new StationState();
        PosTransactionId id = new PosTransactionId();
        id.setOrganizationId(ConfigurationMgr.getOrganizationId());
        id.setRetailLocationId(station.getRetailLocationId());
        id.setBusinessDate(station.getCurrentBusinessDate());
        id.setWorkstationId(station.getWorkstationId());
        id.setTransactionSequence(SequenceFactory.getNextLongValue(TRANSACTION_SEQUENCE));
        IPosTransaction trans = (argType == TransactionType.RETAIL_SALE)
                ? DataFactory.createObject(id, IRetailTransaction.class)
                : DataFactory.createObject(id, IPosTransaction.class);
        trans.setTransactionTypeCode(argType.getName());
        trans.setBeginDateTimestamp(new Date());
        InjectionHammer.getInstance(TransactionScope.class).setTransaction(trans);
        return trans;
    }

    /** Sets the transaction's status and its end time. */
    public static void completeTransaction(IPosTransaction argTransaction, TransactionStatus argStatus) {
        argTransaction.setTransactionStatusCode(argStatus.getName());
        argTransaction.setEndDateTimestamp(new Date());
    }

    /** Persists the transaction (with its lines) through DataFactory. */
    public static void persistTransaction(IPosTransaction argTransaction) {
        DataFactory.makePersistent(argTransaction);
    }
}
