package dtv.tenderauth.impl.xpay;

import dtv.tenderauth.ITenderAuthRequest;
import dtv.xst.dao.ttr.ICheckTenderLineItem;

/**
 * An Xpay check authorization process.
 *
 */
public class XpayCheckAuthProcess extends AbstractXpayTenderAuthProcess {

    /**
     * Returns false.
     * 
     * {@inheritDoc}
     */
    @Override
    protected boolean disabled() {
        return false;
    }

    /**
     * Returns true if the request line item is a check.
     * 
     * {@inheritDoc}
     */
    @Override
    protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        return argRequest.getLineItem() instanceof ICheckTenderLineItem;
    }
}
