/*
 * Carries the data for an EFT link gift card request. It accepts a null line item and line items
 * that are not tender lines, for example sale or return lines. For such line items the tender
 * stays unset, and the tender description falls back to the item's own description. The request
 * type and subtype arrive through setParameter or the subtype setter. Response codes become
 * message keys through a fixed prefix.
 */
package dtv.tenderauth.impl.eftlink.request;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractAuthRequest;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

public class EftLinkGiftCardRequest extends AbstractAuthRequest implements ITenderAuthRequest {
    private static final String MESSAGE_PREFIX = "RESULT_CODE_";
    private final TenderUsageCodeType tenderUsageCode_;
    private ITender              tender_;
    private String terminalId_;
    private String _authRequestType;
    private String authRequestSubType;
    
    public EftLinkGiftCardRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem) {
        this(argType, argLineItem, null);
    }


    public EftLinkGiftCardRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem,
            TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLineItem);
        tenderUsageCode_ = argTenderUsageCode;
        // The tender is read only from tender lines; any other line item leaves it null. A null
        // line item also leaves the terminal id null until setTerminalId is called.
        if (argLineItem != null && argLineItem instanceof ITenderLineItem) {
            tender_ = ((ITenderLineItem) argLineItem).getTender();
        }
        if (argLineItem != null) {
            terminalId_ = Long.toString(argLineItem.getWorkstationId());
        }
    }
    
    public String getAuthRequestSubType() {
        return authRequestSubType;
    }

    
    public String getAuthRequestType() {
         return _authRequestType;
    }
    
    @Override
    public String[] getMessageKeys(IAuthResponse argResponse) {
        // One key per response, so a response code of 05 yields RESULT_CODE_05.
        return new String[] { MESSAGE_PREFIX + argResponse.getResponseCode() };
    }


    @Override
    public ITender getTender() {
        return tender_;
    }


    @Override
    public String getTenderDescription() {
        // Checks in this order: the tender's description when a tender is set, then the item
        // description of a sale or return line, then an empty string. A request with neither a
        // tender nor a sale line therefore shows no description rather than failing.
        if (tender_ != null) {
            return this.tender_.getDescription();
        } else if (getLineItem() instanceof ISaleReturnLineItem) {
            return ((ISaleReturnLineItem) getLineItem()).getItemDescription();
        } else {
            return "";
        }
    }


    @Override
    public TenderUsageCodeType getTenderUsageCode() {
        return tenderUsageCode_;
    }


    public String getTerminalId() {
        return terminalId_;
    }


    public void setAuthRequestSubType(String subType){
        authRequestSubType = subType;
    }
    
    
    @Override
    public void setParameter(String argName, Object argValue) {
        // RequestType and RequestSubType are stored as the value's toString, so a null value under
        // either name throws; any other name is handled by the parent.
        if ("RequestType".equals(argName)){
            _authRequestType = argValue.toString();
        }
        else if ("RequestSubType".equals(argName)){
            authRequestSubType = argValue.toString();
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
