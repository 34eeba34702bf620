package dtv.pos.docbuilding.conditions;
// Stand-in for the POS host's receipt condition dtv.pos.docbuilding.conditions.VoidedLineCondition (members the module overrides).

import dtv.xst.dao.trl.IRetailTransactionLineItem;

/** A receipt building condition that holds for a voided line item. */
public class VoidedLineCondition {

    /**
     * Called by the receipt builder for each object a conditional receipt element is built for.
     *
     * @param argSource the object the receipt element is built for
     * @return whether the element is printed: the answer of {@link #conditionMetImpl(Object)}
     */
    public boolean conditionMet(Object argSource) {
        return conditionMetImpl(argSource);
    }

    /**
     * @param argSource the object the receipt element is built for
     * @return true if the source is a voided line item
     */
    protected boolean conditionMetImpl(Object argSource) {
        return (argSource instanceof IRetailTransactionLineItem) && ((IRetailTransactionLineItem) argSource).getVoid();
    }
}
