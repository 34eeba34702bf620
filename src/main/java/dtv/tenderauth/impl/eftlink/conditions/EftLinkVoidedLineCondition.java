/*
 * Reports the voided-line condition as met for any authorizable line item that carries receipt
 * lines. Every other source is decided by the inherited check.
 */
package dtv.tenderauth.impl.eftlink.conditions;

import dtv.pos.docbuilding.conditions.VoidedLineCondition;
import dtv.xst.dao.trl.IAuthorizableLineItem;

import java.util.List;

public class EftLinkVoidedLineCondition extends VoidedLineCondition {

    @SuppressWarnings("rawtypes")
    @Override
    protected boolean conditionMetImpl(Object argSource) {
        if (argSource instanceof IAuthorizableLineItem) {
            IAuthorizableLineItem selectedLn = (IAuthorizableLineItem) argSource;
            List receipts = selectedLn.getReceiptLines();

            // A null or empty receipt list does not fail the condition; it falls through to the
            // superclass check.
            if (receipts != null && !receipts.isEmpty()) {
                return true;
            }
        }

        return super.conditionMetImpl(argSource);
    }
}
