package dtv.tenderauth.impl.xpay;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.ISilentForwardRequest;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;

public class XpaySilentForwardRequest
    extends AbstractXpayAuthRequest
    implements ISilentForwardRequest, ITenderAuthRequest {
    private final ITender tender_;
    private final String payload_;
    private AuthRequestType _actualRequestType;
    /**
     * creates an instance of SilentForwardRequest
     * @param argType
     * @param argTender
     * @param argTenderUsageCode
     * @param argLineItem
     * @param argPayload
     */
    public XpaySilentForwardRequest(AuthRequestType argType, ITender argTender,
                                    TenderUsageCodeType argTenderUsageCode,
                                    IAuthorizableLineItem argLineItem,
                                    String argPayload) {
        super(argType, argLineItem, argTenderUsageCode);
        tender_ = argTender;
        payload_ = argPayload;
    }

    /**
     * Creates an instance of SilentForwardRequest.
     * @param argType
     * @param argTender
     * @param argTenderUsageCode
     * @param argLineItem
     * @param argPayload
     * @param argActualType
     */
    public XpaySilentForwardRequest(AuthRequestType argType, ITender argTender,
                                    TenderUsageCodeType argTenderUsageCode,
                                    IAuthorizableLineItem argLineItem,
                                    String argPayload,
                                    AuthRequestType argActualType) {
        super(argType, argLineItem, argTenderUsageCode);
        tender_ = argTender;
        payload_ = argPayload;
        _actualRequestType = argActualType;
    }

    public AuthRequestType getActualRequestType() {
        return _actualRequestType;
    }

    /**
     * returns the request payload
     * @return the payload
     */
    public String getPayload() {
        return payload_;
    }

    /**
     * returns the tender associated with this request
     * @return the tender
     */
    @Override
    public ITender getTender() {
        return tender_;
    }

    /**
     * returns the tender description
     * @return the tender description
     */
    @Override
    public String getTenderDescription() {
        return getTender().getDescription();
    }

    /**
     * No additional handling is done when a response is added.
     */
    @Override
    protected void addingResponse(IAuthResponse argResponse) {
    }
}
