/*
 * Builds EFTLink card objects for credit requests in two ways. One uses a customer's saved payment
 * card held in line item properties. The other rebuilds the card from the fields an earlier
 * authorization stored on a credit or debit line.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import manito.eft.interfaces.EPSCard;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

public class EftLinkCreditRequestConverter extends EftLinkCardRequestConverter {

  private static final Logger LOG = LogManager.getLogger();

  @Override
  protected EPSCard makeCustomerSavedPaymentCard(IAuthorizableLineItem argLineItem) {
    EntryMessage m = LOG.traceEntry();
    EPSCard card = new EPSCard();
    card.setVaultCardToken(EftLinkConstants.EFTLINK_VAULT_CARD_TOKEN.getValue(argLineItem));
    card.setCustomerId(EftLinkConstants.EFTLINK_CUSTOMER_ID.getValue(argLineItem));
    card.setCardHolderEmail(EftLinkConstants.EFTLINK_CUSTOMER_EMAIL.getValue(argLineItem));
    card.setType(1);
    // The three saved-card properties are cleared after they are copied, so the line item no
    // longer holds the vault token, customer ID or email.
    EftLinkConstants.EFTLINK_VAULT_CARD_TOKEN.setValue(argLineItem, null);
    EftLinkConstants.EFTLINK_CUSTOMER_ID.setValue(argLineItem, null);
    EftLinkConstants.EFTLINK_CUSTOMER_EMAIL.setValue(argLineItem, null);
    return LOG.traceExit(m, card);
  }

  @Override
  protected EPSCard makeOriginalCard(IAuthorizableLineItem argLineItem,
      String authorizationToken) {
    EntryMessage m = LOG.traceEntry();
    EPSCard card = super.makeOriginalCard(argLineItem, authorizationToken);
    ICreditDebitTenderLineItem lineItem = (ICreditDebitTenderLineItem) argLineItem;
    // The PAN sent here is the masked number stored on the line, not the full number. A processing
    // code, when present, is parsed back into the card category it was written from. A null code
    // leaves whatever category the parent set.
    card.setPan(lineItem.getMaskAccountNumberDao());
    card.setHash(lineItem.getAccountNumberHash());
    card.setExpiryMMYY(lineItem.getExpirationDateString());
    String processingCode = lineItem.getProcessingCode();
    if (processingCode != null) {
      card.setCategory(Integer.parseInt(processingCode));
    }
    return LOG.traceExit(m, card);
  }

}
