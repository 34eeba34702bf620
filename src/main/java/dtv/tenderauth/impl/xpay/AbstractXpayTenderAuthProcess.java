package dtv.tenderauth.impl.xpay;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;

/**
 * Abstract implementation of {@link ITenderAuthProcess} for the
 * {@link AbstractXpayAuthProcess} class. This class is implemented for a tender
 * auth process that takes place during a tender sale at POS.
 *
 */
public abstract class AbstractXpayTenderAuthProcess
        extends AbstractXpayAuthProcess {

    /**
     * Copies the Merchant ID into a property on the third-party tender line.
     * 
     * {@inheritDoc}
     */
    @Override
    protected void copyBankReferenceNumber(IAuthorizableLineItem argLineItem,
                                           IAuthResponse argResponse) {
        super.copyBankReferenceNumber(argLineItem, argResponse);
        if (argLineItem != null && argResponse instanceof IXpayAuthResponse) {
            String merchantId = ((IXpayAuthResponse)argResponse).getMerchantId();

            if (!StringUtils.isEmpty(merchantId)) {
                argLineItem.setStringProperty("merchantId", merchantId);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isVoid(ITenderAuthRequest argRequest) {
        return argRequest.getTenderUsageCode() == TenderUsageCodeType.VOID;
    }
}
