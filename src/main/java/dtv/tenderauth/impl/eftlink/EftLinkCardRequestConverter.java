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
 * Authorization Request Converter for EFTLink.
 */
@SuppressWarnings("serial")
public class EftLinkCardRequestConverter
    extends EftLinkCommonRequestConverter {

    private static final Logger LOG
        = LogManager.getLogger();

    /**
     * Returns whether the request has an original transaction.
     *
     * @param argRequestType The authorization request type.
     *
     * @return Whether the request has an original transaction.
     */
    @Override
    protected boolean hasOriginalTransaction(AuthRequestType argRequestType) {
        return AuthRequestType.REFUND_TENDER.equals(argRequestType)
                || AuthRequestType.VOID_TENDER.equals(argRequestType)
                || AuthRequestType.VOID_REFUND_TENDER.equals(argRequestType);
    }

    /**
     * Creates a card from the customer's saved payment data.
     *
     * @param argLineItem
     *
     * @return The card, or null by default.
     */
    protected EPSCard makeCustomerSavedPaymentCard(IAuthorizableLineItem argLineItem) {
        return null;
    }

    @Override
    protected EPSRequest makeEPSRequest(final EftLinkRequest argAuthRequest) {

        final EPSRequest epsRequest = super.makeEPSRequest(argAuthRequest);

        epsRequest.setDisableCashback(argAuthRequest.getDisableCashback() ? "Y" : "N");

        final AuthRequestType requestType = argAuthRequest.getRequestType();
        final IAuthorizableLineItem lineItem = argAuthRequest.getLineItem();
        final String authorizationToken = lineItem.getAuthorizationToken();
        final boolean isApproved = lineItem.getBooleanProperty("APPROVALFLAG");

        if (isApproved && hasOriginalTransaction(requestType)) {
            EPSCard card = makeOriginalCard(lineItem, authorizationToken);
            epsRequest.setCard(card);
        } else if ((AuthRequestType.TENDER.equals(argAuthRequest.getRequestType())
                || AuthRequestType.REFUND_TENDER.equals(argAuthRequest.getRequestType()))
                && (!StringUtils.isEmpty(EftLinkConstants.EFTLINK_VAULT_CARD_TOKEN.getValue(lineItem))
                        || !StringUtils.isEmpty(EftLinkConstants.EFTLINK_CUSTOMER_ID.getValue(lineItem)))) {
            EPSCard card = makeCustomerSavedPaymentCard(lineItem);
            epsRequest.setCard(card);
        }

        return epsRequest;
    }

    /**
     * Generates a card that the card auth request can use to serve as the original
     * card for void/refund requests.
     *
     * @param argLineItem
     * @param argAuthorizationToken
     *
     * @return An EPSCard object based on the line item.
     */
    protected EPSCard makeOriginalCard(IAuthorizableLineItem argLineItem,
            String argAuthorizationToken) {

        EntryMessage m = LOG.traceEntry();

        final EPSCard card = new EPSCard();
        card.setToken(argAuthorizationToken);
        card.setTransactionReference(argLineItem.getBankReferenceNumber());

        final String entryMethodCode = argLineItem.getEntryMethodCode();

        if (entryMethodCode != null) {
            try {
                card.setEntryMode(Integer.parseInt(entryMethodCode));
            } catch (NumberFormatException ignore) {// if the code is not a number, don't try to update
            }
        }

        final String transactionIdentifier = ((ICreditDebitTenderLineItem)argLineItem).getTransactionIdentifier();
        if (transactionIdentifier != null) {
            card.setType(Integer.parseInt(transactionIdentifier));
        }

        String custId =  EftLinkConstants.EFTLINK_CUSTOMER_ID.getValue(argLineItem);
        if(!StringUtils.isEmpty(custId))
        {
          card.setCustomerId(custId);
        }

        return LOG.traceExit(m, card);

    }
}
