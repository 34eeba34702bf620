/*
 * Runs the base online update, then records Pay-by-Link details on the line item: the link URL as
 * a string property, the expiry date through EftLinkConstants, and a bank reference number. The
 * reference is the card's transaction reference when a card is present, otherwise the link's own
 * reference.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.xst.dao.trl.IAuthorizableLineItem;

import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSPayByLink;
import manito.eft.interfaces.EPSResult;

/**
 * Authorization process for EFTLink Pay-by-Link.
 */
public class EftLinkPayByLinkAuthProcess extends AbstractEftLinkAuthProcess {
    /* (non-Javadoc)
     * @see dtv.tenderauth.impl.eftlink.AbstractEftLinkAuthProcess#updateLineItemForOnline(dtv.tenderauth.impl.eftlink.EftLinkRequest, dtv.tenderauth.impl.eftlink.EftLinkResponse, dtv.xst.dao.trl.IAuthorizableLineItem, manito.eft.interfaces.EPSResult)
     */
    @Override
    protected void updateLineItemForOnline(EftLinkRequest argRequest,
            EftLinkResponse argResponse, IAuthorizableLineItem argLineItem,
            EPSResult argEftLinkResult) {
        // The base update runs first, so the bank reference and link fields set below take
        // precedence over anything it wrote.
        super.updateLineItemForOnline(argRequest, argResponse, argLineItem,
                argEftLinkResult);
        EPSCard card = argEftLinkResult.getCard();
        if (card != null) {
            argLineItem.setBankReferenceNumber(card.getTransactionReference());
        }
        EPSPayByLink pLink = argEftLinkResult.getPayByLink();
        argLineItem.setStringProperty("PAY_BY_LINK_URL", pLink.getUrl());
        EftLinkConstants.PAY_BY_LINK_EXP_DATE.setValue(argLineItem, pLink.getExpiresAt());
        // The link reference is used only without a card, so the card's transaction reference
        // takes precedence.
        if (card == null) {
            argLineItem.setBankReferenceNumber(pLink.getReference());
        }
     }
}
