/*
 * Carries the data for an EFT link authorization request. The constructor reads the tender and the
 * terminal id from the line item. The request type arrives through setParameter, and setTender and
 * setTerminalId can replace the constructor's values. Response codes are turned into message keys
 * by adding a fixed prefix.
 */
package dtv.tenderauth.impl.eftlink.request;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractAuthRequest;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

public class EftLinkCreditDebitRequest extends AbstractAuthRequest implements ITenderAuthRequest {
    private static final String MESSAGE_PREFIX = "RESULT_CODE_";
    private final TenderUsageCodeType tenderUsageCode_;
    private ITender              tender_;
    private String terminalId_;
    private String _authRequestType;


    public EftLinkCreditDebitRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem) {
        this(argType, argLineItem, null);
    }


    public EftLinkCreditDebitRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem,
            TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLineItem);
        tenderUsageCode_ = argTenderUsageCode;
        // There is no null check here, so the line item must be a non-null tender line item. The
        // workstation id becomes its decimal string, so workstation 7 gives "7".
        tender_ = ((ITenderLineItem) argLineItem).getTender();
        terminalId_ = Long.toString(argLineItem.getWorkstationId());
    }

    
    public String getAuthRequestType() {
         return _authRequestType;
    }
    
    @Override
    public String[] getMessageKeys(IAuthResponse argResponse) {
        // One key per response, so a response code of 51 yields RESULT_CODE_51.
        return new String[] { MESSAGE_PREFIX + argResponse.getResponseCode() };
    }


    @Override
    public ITender getTender() {
        return tender_;
    }


    @Override
    public String getTenderDescription() {
        // Dereferences the tender directly, so a tender must have come from the constructor or
        // setTender.
        return this.tender_.getDescription();
    }


    @Override
    public TenderUsageCodeType getTenderUsageCode() {
        return tenderUsageCode_;
    }


    public String getTerminalId() {
        return terminalId_;
    }


    @Override
    public void setParameter(String argName, Object argValue) {
        // Only RequestType is kept here, as the value's toString; every other name, including
        // RequestSubType, is passed to the parent.
        if ("RequestType".equals(argName)){
            _authRequestType = argValue.toString();
         } else {
            super.setParameter(argName, argValue);
        }
    }


    public void setTender(ITender argTender) {
        this.tender_ = argTender;
    }


    public void setTerminalId(String argTerminalId) {
        this.terminalId_ = argTerminalId;
    }


    @Override
    protected void addingResponse(IAuthResponse argResponse) {
        // Stub.
    }
}
