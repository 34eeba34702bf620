package dtv.tenderauth.impl.eftlink.op;

import dtv.data2.access.DataFactory;
import dtv.data2.access.ObjectNotFoundException;
import dtv.pos.common.ConfigurationMgr;
import dtv.pos.common.SysConfigAccessor;
import dtv.pos.common.TransactionType;
import dtv.pos.common.ValueKeys;
import dtv.pos.framework.op.Operation;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.tenderauth.impl.eftlink.EftLinkConstants;
import dtv.util.StringUtils;
import dtv.xst.dao.crm.CustomerPaymentCardId;
import dtv.xst.dao.crm.ICustomerPaymentCard;
import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import javax.inject.Inject;

/**
 * Save a customer payment card used for the current tender line item.
 */
public class SaveCustomerPaymentCardOp extends Operation {

    @Inject private SysConfigAccessor _sysConfig;
    
    /*
     * (non-Javadoc)
     * @see dtv.pos.framework.op.Operation#handleOpExec(dtv.pos.iframework.event.IXstEvent)
     */
    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        
        ICreditDebitTenderLineItem tenderLineItem =
                (ICreditDebitTenderLineItem) getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        // This relies on isOperationApplicable having confirmed a retail sale transaction with a
        // customer.
        long partyId = ((IRetailTransaction)_transactionScope.getTransaction(TransactionType.RETAIL_SALE)).getCustomerPartyId();

        // see if we have a match for card token/customerId already saved
        CustomerPaymentCardId id = new CustomerPaymentCardId();
        id.setOrganizationId(ConfigurationMgr.getOrganizationId());
        id.setPartyId(partyId);
        id.setCardToken(EftLinkConstants.EFTLINK_VAULT_CARD_TOKEN.getValue(tenderLineItem));
        ICustomerPaymentCard card = null;
        // A card missing for this organization, party and token leaves card null, so a new one is
        // created below. An existing match is left unchanged, which keeps the same token from
        // being saved twice.
        try {
            card = DataFactory.getObjectById(id);
        }
        catch (ObjectNotFoundException e) {
        }

        if (card == null) {
            card = DataFactory.createObject(id, ICustomerPaymentCard.class);
            card.setCardAlias(EftLinkConstants.EFTLINK_CARD_ALIAS.getValue(tenderLineItem));
            String maskedNumber = tenderLineItem.getMaskAccountNumberDao();
            if (!StringUtils.isEmpty(maskedNumber)) {
                // Keeps the last four characters of the masked number, e.g. "************1234"
                // becomes "1234".
                card.setCardLastFour(maskedNumber.substring(maskedNumber.length() - 4));
            }
            // The tender id is stored as the card type.
            card.setCardType(tenderLineItem.getTenderId());
            card.setExpirationDateString(tenderLineItem.getExpirationDateString());
            card.setShopperReference(EftLinkConstants.EFTLINK_CUSTOMER_ID.getValue(tenderLineItem));

            // attach to customer
            IParty party =
                    ((IRetailTransaction) _transactionScope
                            .getTransaction(TransactionType.RETAIL_SALE))
                            .getCustomerParty();
            party.addCustomerPaymentCard(card);            
        }
        return HELPER.completeResponse();
    }

    /*
     * (non-Javadoc)
     * @see dtv.pos.framework.op.Operation#isOperationApplicable()
     */
    @Override
    public boolean isOperationApplicable() {
        // The checks run cheapest first. Each one guards the next, because the token read needs a
        // tender line and the opt-in read needs a customer.
        if (!_sysConfig.isSavePaymentCardsForFutureUseEnabled())
            return false;
        
        // check for valid customer
        IParty customer = ((IRetailTransaction)_transactionScope.getTransaction(TransactionType.RETAIL_SALE)).getCustomerParty();
        if (customer == null) {
            return false;
        }

        // check for valid tender line item
        ICreditDebitTenderLineItem tenderLineItem =
                (ICreditDebitTenderLineItem) getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        if (tenderLineItem == null) {
            return false;
        }

        // make sure we have a token returned from processor
        String cardToken = EftLinkConstants.EFTLINK_VAULT_CARD_TOKEN.getValue(tenderLineItem);
        if (StringUtils.isEmpty(cardToken)) {
            return false;
        }

        // so we have a customer, a tender line and a card token, now check if the customer
        // chose to save card payments and a current tender is set, then save this card record.
        return customer.getSaveCardPayments() &&
                getScopedValue(ValueKeys.CURRENT_TENDER) != null;
    }
}
