/*
 * Before the parent authorize op builds its request, stores the retail sale's customer id on the
 * current tender line when the sale has a customer.
 */
package dtv.tenderauth.impl.eftlink.op;

import dtv.pos.common.TransactionType;
import dtv.pos.common.ValueKeys;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.eftlink.EftLinkConstants;
import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;

/**
 * Authorize op that records the transaction's customer id on the tender line before building the request.
 *
 */
public class EftLinkPayByLinkAuthorizeOp
    extends EftLinkAuthorizeOp {

    @Override
    protected IAuthRequest buildAuthRequest() {
        IAuthorizableTenderLineItem tl =
            (IAuthorizableTenderLineItem)getScopedValue(ValueKeys.CURRENT_TENDER_LINE);

        IParty cust = ((IRetailTransaction)_transactionScope
                .getTransaction(TransactionType.RETAIL_SALE)).getCustomerParty();

        // With no customer on the sale, the tender line is left untouched.
        if (cust != null) {
            EftLinkConstants.EFTLINK_CUSTOMER_ID.setValue(tl, cust.getCustomerId());
        }

        // Runs last, so the id is already on the tender line when the parent builds the request.
        return super.buildAuthRequest();
    }

}
