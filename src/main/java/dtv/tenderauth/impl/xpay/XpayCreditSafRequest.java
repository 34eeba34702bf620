package dtv.tenderauth.impl.xpay;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.xst.dao.trl.IAuthorizableLineItem;

/**
 * Store-and-forward credit request; never carries track data or CID.
 *
 */
public class XpayCreditSafRequest extends XpayCreditAuthRequest {

    /**
     * Constructor.
     * 
     */
    public XpayCreditSafRequest(AuthRequestType argType, IAuthorizableLineItem argTenderLine,
                                TenderUsageCodeType argTenderUsageCode) {
        super(argType, argTenderLine, argTenderUsageCode);

        setParameter("track1Data", null);
        setParameter("track2Data", null);
        setParameter("CID", null);
    }

    /**
     * Loads sensitive credit card data into the request payload, leaving out track data and CID.
     * 
     */
    @Override
    public void loadSensitiveData() {
        super.loadSensitiveData();

        setParameter("track1Data", null);
        setParameter("track2Data", null);
        setParameter("CID", null);
    }
}
