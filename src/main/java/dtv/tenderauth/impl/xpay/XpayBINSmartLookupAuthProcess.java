package dtv.tenderauth.impl.xpay;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.xst.dao.trl.IAuthorizableLineItem;

/**
 * Authorization process implementation that handles calling the connection to
 * the XPAY-specific payment interface for a BIN smart lookup inquiry.
 *
 */
public class XpayBINSmartLookupAuthProcess extends AbstractXpayTenderAuthProcess {

    /**
     * Returns false.
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean isManualAuthAllowed(IAuthResponse argResponse) {
        return false;
    }

    /**
     * Returns false. For BIN smart lookups, ceiling limits are never
     * exceeded.
     *
     * {@inheritDoc}.
     */
    @Override
    protected boolean areCeilingLimitsExceeded(IAuthorizableLineItem argLineItem,
                                               String argTenderId,
                                               final TenderUsageCodeType argUsage,
                                               boolean argOffline) {
        return false;
    }

    /**
     * Returns false. For BIN smart lookups, floor limits are never met.
     *
     * {@inheritDoc}
     */
    @Override
    protected boolean areFloorLimitsMet(IAuthorizableLineItem argLineItem,
                                        String argTenderId,
                                        final TenderUsageCodeType argUsage,
                                        boolean argOffline) {
        return false;
    }

    /**
     * Returns true; every request is considered valid.
     * 
     * {@inheritDoc}
     */
    @Override
    protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        return true;
    }
}
