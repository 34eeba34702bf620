/*
 * Lets the user pick one of the payment cards saved on the current retail sale's customer and
 * keeps the choice for later operations. getPromptList builds the list from the customer party of
 * the RETAIL_SALE transaction, and the list is shown under the CUSTOMER_PAYMENT_CARDS prompt.
 * handlePromptResponse then stores the chosen card as the scoped value SELECTED_CUST_PAYMENT_CARD
 * and completes the op.
 */
package dtv.tenderauth.impl.eftlink.op;

import dtv.pos.common.TransactionType;
import dtv.pos.common.ValueKeys;
import dtv.pos.customer.ICustomerHelper;
import dtv.pos.framework.op.AbstractListPromptOp;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.xst.dao.crm.ICustomerPaymentCard;
import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.trl.IRetailTransaction;

import java.util.List;

import javax.inject.Inject;

/**
 * Prompts the user to select one of their saved cards.
 */
public class PromptCustomerPaymentCardsListOp extends AbstractListPromptOp {

    @Inject private ICustomerHelper _customerHelper;
    /*
    * (non-Javadoc)
    * @see dtv.pos.framework.op.AbstractListPromptOp#getDefaultPromptKey()
    */
   @Override
   public String getDefaultPromptKey() {
       return "CUSTOMER_PAYMENT_CARDS";
   }

   /*
    * (non-Javadoc)
    * @see dtv.pos.framework.op.AbstractListPromptOp#handlePromptResponse(dtv.pos.iframework.event.IXstEvent)
    */
   @Override
   public IOpResponse handlePromptResponse(IXstEvent argEvent) {
       // The event data is the entry chosen from the array that getPromptList returned, so it is
       // cast back to a card.
       ICustomerPaymentCard card = (ICustomerPaymentCard) argEvent.getData();
       setScopedValue(ValueKeys.SELECTED_CUST_PAYMENT_CARD, card);
       return HELPER.completeResponse();
   }

   @Override
   protected String getEmptyListPromptKey() {
       return null;
   }

   /*
    * (non-Javadoc)
    * @see dtv.pos.framework.op.AbstractListPromptOp#getPromptList(dtv.pos.iframework.event.IXstEvent)
    */
   @Override
   protected Object[] getPromptList(IXstEvent argEvent) {
       // Expects a retail sale with a customer attached; the returned array keeps the order of
       // getCustomerPaymentCards.
       IParty cust = ((IRetailTransaction)_transactionScope.getTransaction(TransactionType.RETAIL_SALE)).getCustomerParty();
       List <ICustomerPaymentCard> cards = cust.getCustomerPaymentCards();
       return cards.toArray();
   }

}
