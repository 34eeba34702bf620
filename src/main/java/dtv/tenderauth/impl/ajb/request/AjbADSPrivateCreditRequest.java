package dtv.tenderauth.impl.ajb.request;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.response.AjbADSPrivateCreditResponse;
import dtv.xst.dao.trl.IAuthorizableLineItem;

/**
 * Class to initialize the payload for an ADS Private Credit Auth.
 *
 */
public class AjbADSPrivateCreditRequest
    extends AjbPrivateCreditRequest {
    /**
     * Constructor for an ADS private credit request.
     *
     * @param argType the request type
     * @param argLine the tendering line item.
     * @param argTenderUsageCode the tender usage code
     */
    public AjbADSPrivateCreditRequest(AuthRequestType argType, IAuthorizableLineItem argLine,
        TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLine, argTenderUsageCode);
    }

    @Override
    public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
        return new AjbADSPrivateCreditResponse(this, argFields, argAuthCode);
    }
}
