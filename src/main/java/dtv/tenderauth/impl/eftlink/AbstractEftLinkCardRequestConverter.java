package dtv.tenderauth.impl.eftlink;

import dtv.tenderauth.AuthRequestType;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

/**
 * An abstract implementation of
 * {@link dtv.tenderauth.IAuthRequestConverter} that can be used to convert an
 * EFTLink card request.
 */
public abstract class AbstractEftLinkCardRequestConverter extends AbstractEftLinkRequestConverter {

    private static final Logger LOG = LogManager.getLogger();

    /**
     * {@inheritDoc}
     *
     * @param argRequestType type of request we are converting
     * @return boolean true if EPSRequest message should contain an original
     *         transaction, false otherwise
     */
    @Override
    protected boolean hasOriginalTransaction(AuthRequestType argRequestType) {
        // Widens the base rule, which covers only VOID_TENDER, to refunds, voids and voided
        // refunds. The base class also calls this override, so it controls both the original card
        // below and the EPSOriginalTransaction that convertRequest attaches.
        return AuthRequestType.REFUND_TENDER.equals(argRequestType)
            || AuthRequestType.VOID_TENDER.equals(argRequestType)
            || AuthRequestType.VOID_REFUND_TENDER.equals(argRequestType);
    }

    /**
     * Makes saved reference payment card.
     *
     * @param argLineItem the tender to copy
     * @return an {@link EPSCard}
     */
    protected abstract EPSCard makeCustomerSavedPaymentCard(IAuthorizableLineItem argLineItem);

    /**
     * Adds payment card information to the eft request.
     *
     * @param argAuthRequest the request to translate.
     */
    @Override
    protected EPSRequest makeEPSRequest(EftLinkRequest argAuthRequest) {

        EPSRequest epsRequest = super.makeEPSRequest(argAuthRequest);
        // The cashback flag is sent as the string "Y" or "N", not as a boolean.
        epsRequest.setDisableCashback(argAuthRequest.getDisableCashback() ? "Y"
            : "N");

        AuthRequestType requestType = argAuthRequest.getRequestType();
        IAuthorizableLineItem lineItem = argAuthRequest.getLineItem();
        boolean isApproved = lineItem.getBooleanProperty("APPROVALFLAG");
        String authorizationToken = lineItem.getAuthorizationToken();

        // Use the customer's saved payment card when a vault token or a
        // customer id is present on the tender line.
        if (AuthRequestType.TENDER.equals(argAuthRequest.getRequestType())
            && (!StringUtils.isEmpty(EftLinkConstants.EFTLINK_VAULT_CARD_TOKEN.getValue(lineItem))
                || !StringUtils.isEmpty(EftLinkConstants.EFTLINK_CUSTOMER_ID.getValue(lineItem)))) {

            EPSCard card = makeCustomerSavedPaymentCard(lineItem);
            epsRequest.setCard(card);

        } else if (isApproved && hasOriginalTransaction(requestType)) {
            EPSCard card = makeOriginalCard(lineItem, authorizationToken);
            epsRequest.setCard(card);
        }

        return epsRequest;
    }

    /**
     * Makes a card from the information in the given line item.
     *
     * @param argLineItem the line item to copy
     * @param argAuthorizationToken The authorization token of the original authorization
     *
     * @return an {@link EPSCard}
     */
    protected EPSCard makeOriginalCard(IAuthorizableLineItem argLineItem,
                                       String argAuthorizationToken) {
        EntryMessage m = LOG.traceEntry();
        EPSCard card = new EPSCard();
        // The token identifies the original authorization being refunded or voided, so it is not a
        // new card token.
        card.setToken(argAuthorizationToken);
        card.setTransactionReference(argLineItem.getBankReferenceNumber());

        String entryMethodCode = argLineItem.getEntryMethodCode();
        // A null or non-numeric entry method code leaves the entry mode unset instead of failing
        // the request.
        if (entryMethodCode != null) {
            try {
                card.setEntryMode(Integer.parseInt(entryMethodCode));
            } catch (NumberFormatException e) {
                // Do nothing if the field is not numeric
            }
        }

        String transactionIdentifier = ((ICreditDebitTenderLineItem) argLineItem).getTransactionIdentifier();
        if (transactionIdentifier != null) {
            card.setType(Integer.parseInt(transactionIdentifier));
        }

        String custId = EftLinkConstants.EFTLINK_CUSTOMER_ID.getValue(argLineItem);
        // The customer id is copied only when it is non-empty, so a blank value never overwrites
        // the card default.
        if (!StringUtils.isEmpty(custId)) {
            card.setCustomerId(custId);
        }

        return LOG.traceExit(m, card);
    }

}
