/*
 * Authorizes tenders for non-physical EFTLink items, building a RELOAD request for a top-up item
 * and an ISSUE request for a billing item. On success the tender amount becomes the entered item
 * price and a combined-tender flag is set. A void also voids the sale line before the parent's
 * void handling runs.
 */
package dtv.tenderauth.impl.eftlink.op;

import dtv.pos.common.ValueKeys;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.register.type.NonPhysicalItemSubType;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.NumberUtils;
import dtv.xst.dao.itm.INonPhysicalItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

public class EftLinkMiscPaymentAuthorizeOp extends EftLinkAuthorizeOp {

    @Override
    protected IAuthRequest buildAuthRequest() {
        ISaleReturnLineItem lineItem =
                (ISaleReturnLineItem) getScopedValue(ValueKeys.CURRENT_SALE_LINE);
        IAuthorizableTenderLineItem tl = (IAuthorizableTenderLineItem)
                getScopedValue(ValueKeys.CURRENT_TENDER_LINE);

        boolean requestRequired = true;
        TenderUsageCodeType usageCode = null;
        // For any other item subtype, the current request is returned unchanged, which may be
        // null.
        IAuthRequest req = getCurrentAuthRequest();
        // Assumes the current sale line's item is a non-physical item.
        if (NonPhysicalItemSubType.EFTLINK_TOP_UP.matches(((INonPhysicalItem) lineItem.getItem()).getNonPhysicalItemSubtype())) {
            AuthRequestType type = AuthRequestType.RELOAD;
            usageCode = TenderUsageCodeType.SALE;
            // A new request is built every time, without the parent's same-line reuse check.
            req = AuthFactory.getInstance().makeAuthRequest(type, tl, usageCode, requestRequired);
        } else if (NonPhysicalItemSubType.EFTLINK_BILLING.matches(((INonPhysicalItem) lineItem.getItem()).getNonPhysicalItemSubtype())) {
            AuthRequestType type = AuthRequestType.ISSUE;
            usageCode = TenderUsageCodeType.SALE;
            req = AuthFactory.getInstance().makeAuthRequest(type, tl, usageCode, requestRequired);
        }

        return req;
    }

    @Override
    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        ITenderLineItem tl = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        if (tl != null) {
            setScopedValue(ValueKeys.ENTERED_ITEM_PRICE, tl.getAmount());
        }
        // True only for a non-void line with a positive amount. For example, an amount of 10.00
        // gives true, while 0.00, a negative amount or a voided line gives false.
        if (tl != null && !tl.getVoid() && NumberUtils.isPositive(tl.getAmount())) {
            setScopedValue(ValueKeys.COMBINED_TENDER_PRESENT, true);
        } else {
            setScopedValue(ValueKeys.COMBINED_TENDER_PRESENT, false);
        }
        return super.handleSuccess(argResponse);
    }

    @Override
    protected IOpResponse handleVoid() {
        ISaleReturnLineItem lineItem = (ISaleReturnLineItem) getScopedValue(ValueKeys.CURRENT_SALE_LINE);
        // The sale line is voided before the parent's void handling, which may itself void the
        // tender line for a pending cash drawer event.
        lineItem.setVoid(true);
        return super.handleVoid();
    }
}
