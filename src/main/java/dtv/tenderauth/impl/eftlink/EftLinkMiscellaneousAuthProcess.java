/*
 * For miscellaneous EFT Link authorizations, a successful result that names no card voids the
 * tender line and records the result's tender amount on it. Every other result goes through the
 * credit process's online update.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.util.StringUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;

import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSResult;

/**
 * Authorization process for EFTLink miscellaneous authorizations.
 * 
 */
public class EftLinkMiscellaneousAuthProcess extends EftLinkCreditAuthProcess {
    /*
     * (non-Javadoc)
     * 
     * @see
     * dtv.tenderauth.impl.eftlink.EftLinkCreditAuthProcess#updateLineItemForOnline(dtv.tenderauth.impl
     * .eftlink.EftLinkRequest, dtv.tenderauth.impl.eftlink.EftLinkResponse,
     * dtv.xst.dao.trl.IAuthorizableLineItem, manito.eft.interfaces.EPSResult)
     */
    @Override
    protected void updateLineItemForOnline(
            EftLinkRequest argRequest, EftLinkResponse argResponse, IAuthorizableLineItem argLineItem, EPSResult argEftLinkResult) {
        EPSCard card = argEftLinkResult.getCard();
        // card type 0 with no name means no card was identified
        if (argResponse.isSuccess()
                && (card == null || (card.getType() == 0 && StringUtils.isEmpty(card.getName())))) {
            ((IAuthorizableTenderLineItem)argLineItem).setAmount(argEftLinkResult.getTender());
            // Amount is set before the line is voided, so the voided line still records the tender
            // from the result.
            argLineItem.setVoid(true);
        } else {
            // Failed results, and results with an identified card, get the normal credit handling.
            super.updateLineItemForOnline(argRequest, argResponse, argLineItem, argEftLinkResult);
        }
    }
}
