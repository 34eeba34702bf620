package dtv.tenderauth.impl.voiding;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractAuthRequest;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.trl.IAuthorizableLineItem;

/**
 * This is a NoOp class that can be configured against a tender authorization
 * definition. It is only NoOp on a void tender case.
 */
public class DoNothingVoidTenderAuthRequest extends AbstractAuthRequest implements ITenderAuthRequest {

    // The given request type is ignored; this is always a void-tender request.
    public DoNothingVoidTenderAuthRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem) {
        super(AuthRequestType.VOID_TENDER, argLineItem);
    }

    // The given request type and usage code are ignored; this is always a void-tender request.
    public DoNothingVoidTenderAuthRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem, TenderUsageCodeType argTenderUsageCode) {
        super(AuthRequestType.VOID_TENDER, argLineItem);
    }

    /*
     * (non-Javadoc)
     * @see
     * dtv.tenderauth.impl.AbstractAuthRequest#addingResponse(dtv.tenderauth
     * .event.IAuthResponse)
     */
    @Override
    protected void addingResponse(IAuthResponse argResponse) {}

    /*
     * (non-Javadoc)
     * @see dtv.tenderauth.ITenderAuthRequest#getTender()
     */
    @Override
    public Tender getTender() {
        return null;
    }

    public String getTenderDescription() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see dtv.tenderauth.ITenderAuthRequest#getTenderUsageCode()
     */
    @Override
    public TenderUsageCodeType getTenderUsageCode() {
        return TenderUsageCodeType.VOID;
    }

}
