package dtv.tenderauth.impl.xpay;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

/**
 * Represents a request to the XPAY system for a BIN smart lookup inquiry.
 *
 */
public class XpayBINSmartLookupRequest extends AbstractXpayAuthRequest {

    /**
     * Construct a XpayBINSmartLookupRequest object.
     *
     * @param argType
     *            the type of request
     * @param argTenderLine
     *            the source tender line
     * @param argTenderUsageCode
     *            information about the tender being used
     */
    public XpayBINSmartLookupRequest(AuthRequestType argType,
                                     IAuthorizableLineItem argTenderLine,
                                     TenderUsageCodeType argTenderUsageCode) {
        super(argType, argTenderLine, argTenderUsageCode);
        
        ICreditDebitTenderLineItem creditLine = (ICreditDebitTenderLineItem)argTenderLine;
        
        setParameter("accountNumber", StringUtils.left(creditLine.getAccountNumber(), 6));

        // Clear the tender ID and line item sequence
        setParameter("tenderID", null);

        setParameter("lineItemSequence", null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadSensitiveData() {
        if (getLineItem() instanceof ICreditDebitTenderLineItem) {
            ICreditDebitTenderLineItem creditLine = (ICreditDebitTenderLineItem)getLineItem();
            setParameter("accountNumber", StringUtils.left(creditLine.getAccountNumber(), 6));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unloadSensitiveData() {
        setParameter("accountNumber", null);
    }

    /**
     * There is no special processing for adding a response.
     * 
     * {@inheritDoc}
     *
     */
    @Override
    protected void addingResponse(IAuthResponse argResponse) {
        // do nothing
    }

}
