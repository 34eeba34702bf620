package dtv.tenderauth.impl.ajb.process;

import dtv.tenderauth.ITenderAuthRequest;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

/**
 * Ajb Credit Authorization Process
 * <p>
 * This class provides methods needed for authorizing credit trasactions using AJB.
 * 
 */
public class AjbCreditAuthProcess extends AbstractAjbAuthProcess {

    @Override
    protected boolean getDefaultShowAccountNumber() {
        return false;
    }

    @Override
    protected boolean getDefaultShowExpirationDate() {
        return false;
    }

    /**
     * Only accept if tender line item implements interface.
     */
    @Override
    protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        return argRequest.getLineItem() instanceof ICreditDebitTenderLineItem;
    }

}
