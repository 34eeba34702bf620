package dtv.pos.register;
// Stand-in for the POS host's item locator dtv.pos.register.ItemLocator (members the module calls).

import dtv.data2.access.DataFactory;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trn.ILineItemGenericStorage;
import dtv.xst.dao.trn.LineItemGenericStorageId;

/** Makes line-related objects. */
public final class ItemLocator {

    private static final ItemLocator INSTANCE = new ItemLocator();

    private ItemLocator() {
    }

    public static ItemLocator getLocator() {
        return INSTANCE;
    }

    /**
     * Makes the generic storage row of a line item (same key as the line), holding the data.
     *
     * @param argLineItem the line the data belongs to
     * @param argData the data to store (e.g. a suspended request's XML)
     * @return the new, not yet persisted, row
     */
    public ILineItemGenericStorage createGenericLineItemStorage(IRetailTransactionLineItem argLineItem,
            String argData) {
        LineItemGenericStorageId id = new LineItemGenericStorageId();
        id.setOrganizationId(argLineItem.getOrganizationId());
        id.setRetailLocationId(argLineItem.getRetailLocationId());
        id.setBusinessDate(argLineItem.getBusinessDate());
        id.setWorkstationId(argLineItem.getWorkstationId());
        id.setTransactionSequence(argLineItem.getTransactionSequence());
        id.setLineItemSequence(argLineItem.getRetailTransactionLineItemSequence());
        ILineItemGenericStorage row = DataFactory.createObject(id, ILineItemGenericStorage.class);
        row.setDataStorage(argData);
        return row;
    }
}
