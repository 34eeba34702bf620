package dtv.tenderauth.impl.ajb.request;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.xst.dao.trl.IAuthorizableLineItem;

/**
 * Class for building and formatting request payload for AJB Certegy Check request.
 *
 */
public class AjbCheckCertegyRequest
    extends AjbCheckRequest {
    /**
     * Constructor for a Certegy check request.
     *
     * @param argType the request type
     * @param argLine the tendering line item.
     * @param argTenderUsageCode the tender usage code
     */
    public AjbCheckCertegyRequest(AuthRequestType argType, IAuthorizableLineItem argLine,
        TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLine, argTenderUsageCode);
        setField(DL_STATE, "");
        setField(DL_NUMBER, "");
        setField(DOB, "");
    }
}
