/*
 * Converts Pay-by-Link tender requests into EPS requests, starting from the request built by the
 * common converter. makeEPSRequest copies the card-not-present action qualifier when the original
 * request sub type maps to it. It then chooses between two payloads: a card rebuilt from the
 * original transaction, or Pay-by-Link data holding the shopper reference and amount. The card
 * path is taken only for an approved line item on a refund, void or void-refund request. The line
 * item must be an authorizable tender line item, and on the card path a credit/debit tender line
 * item, because both are cast without checks.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.tenderauth.AuthRequestType;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.math.BigDecimal;

import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSPayByLink;
import manito.eft.interfaces.EPSRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

/**
 * Pay-by-Link specific auth request converter
 * 
 */
public class EftLinkPayByLinkRequestConverter extends EftLinkCommonRequestConverter {

    private static final Logger LOG = LogManager.getLogger();

    /* (non-Javadoc)
     * @see dtv.tenderauth.impl.eftlink.EftLinkCommonRequestConverter#hasOriginalTransaction(dtv.tenderauth.AuthRequestType)
     */
    @Override
    protected boolean hasOriginalTransaction(AuthRequestType requestType) {
        // Unlike the gift card converter, the parent's answer is not consulted; only these three
        // types count.
        return AuthRequestType.REFUND_TENDER.equals(requestType) ||
        AuthRequestType.VOID_TENDER.equals(requestType) ||
        AuthRequestType.VOID_REFUND_TENDER.equals(requestType);
    }
    /* (non-Javadoc)
     * @see dtv.tenderauth.impl.eftlink.EftLinkCommonRequestConverter#makeEPSRequest(dtv.tenderauth.impl.eftlink.EftLinkRequest)
     */
    @Override
    protected EPSRequest makeEPSRequest(EftLinkRequest argAuthRequest) {
        EPSRequest request = super.makeEPSRequest(argAuthRequest);
        // if the original transaction was card not present then we must be too
        String origRequestSubType = EftLinkConstants.ORIG_EFTLINK_REQUEST_SUB_TYPE.getValue((IAuthorizableTenderLineItem)argAuthRequest.getLineItem());
        // Stays 0 when no sub type was stored, so no action qualifier is copied.
        int origActionQualifier = 0;
        if (!StringUtils.isEmpty(origRequestSubType)) {
            origActionQualifier = lookupEpsRequestFieldValue(origRequestSubType); 
        }
        // 6 is the card-not-present action qualifier
        if (origActionQualifier == 6) {
            // Any looked-up value other than 6 is dropped, leaving the qualifier the parent set.
            request.setActionQualifier(origActionQualifier);
        }
        AuthRequestType requestType = argAuthRequest.getRequestType();
        IAuthorizableLineItem lineItem = argAuthRequest.getLineItem();
        String authorizationToken = lineItem.getAuthorizationToken();   
        // Example: an approved refund gets the original card, while an unapproved refund or an
        // approved sale gets Pay-by-Link data instead.
        boolean isApproved = lineItem.getBooleanProperty("APPROVALFLAG");
        if (isApproved && hasOriginalTransaction(requestType)) {
            EPSCard card = makeOriginalCard(lineItem, authorizationToken);
            request.setCard(card);
        } else {
            request.setPayByLink(makePayByLinkData(argAuthRequest));
        }
        // Set after either branch, so it applies to both card and Pay-by-Link requests.
        request.setCustomerNotPresent(false);
        return request;
    }
    /**
     * Builds the card describing the original transaction of the line item.
     */
    protected EPSCard makeOriginalCard(IAuthorizableLineItem argLineItem,
            String argAuthorizationToken) {
        EntryMessage m = LOG.traceEntry(); 
        EPSCard card = new EPSCard();
        card.setToken(argAuthorizationToken);
        card.setTransactionReference(argLineItem.getBankReferenceNumber());
        String entryMethodCode = argLineItem.getEntryMethodCode();
        if (entryMethodCode != null) {
            try {
                card.setEntryMode(Integer.parseInt(entryMethodCode));
            } catch (NumberFormatException nfe) {
                // ignore the exception, just do not set the entry mode, since it was not a valid value
            }
        }
        // The transaction identifier text is used as the numeric card type.
        String transactionIdentifier = ((ICreditDebitTenderLineItem)argLineItem).getTransactionIdentifier();
        if (transactionIdentifier != null) {
            card.setType(Integer.parseInt(transactionIdentifier));
        }
        // The customer id is optional; an empty or null value leaves it off the card.
        String custId = EftLinkConstants.EFTLINK_CUSTOMER_ID.getValue(argLineItem);
        if (!StringUtils.isEmpty(custId)) {
            card.setCustomerId(custId);
        }
        return LOG.traceExit(m, card);
    }
    /**
     * Builds the Pay-by-Link data for the request.
     *
     * @param argRequest the request whose line item supplies customer and amount
     * @return the Pay-by-Link data
     */
    protected EPSPayByLink makePayByLinkData(EftLinkRequest argRequest) {
        EPSPayByLink payLink = new EPSPayByLink();
        IAuthorizableLineItem lineItem = argRequest.getLineItem();
        String custId = EftLinkConstants.EFTLINK_CUSTOMER_ID.getValue(lineItem);
        if (!StringUtils.isEmpty(custId)) {
            payLink.setShopperReference(custId);
        }
        // With a null amount neither amount nor currency is set. toPlainString writes a value such
        // as 1E+2 as "100", without an exponent.
        BigDecimal amt = lineItem.getAmount();
        if (amt != null) {
            payLink.setAmountValue(amt.toPlainString());
            payLink.setAmountCurrency(lineItem.getCurrencyId());
        }
        return payLink;
    }

}
