/*
 * Applies gift card authorization results from the payment service to voucher line items.
 * updateLineItemForOnline copies card reference, token and entry mode to the line. It then sends
 * voucher sale lines to processVoucherSaleLineItem and every other line to processVoucherTender.
 * updateLineItemForOnlineVoid runs the parent's void handling first and then resets balances. The
 * balance helpers prefer the balance in the result; when it is missing they fall back to the
 * tendered amount for sales, to zero for tenders, and for voids to a value derived from the line's
 * current balance.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.data2.access.DataFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.DateUtils;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trl.IRetailPriceModifier;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trl.IVoucherLineItem;
import dtv.xst.dao.trl.IVoucherSaleLineItem;
import dtv.xst.dao.trl.RetailPriceModifierReasonCode;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.IVoucherTenderLineItem;

import java.math.BigDecimal;
import java.util.Date;

import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSResult;
import manito.eft.interfaces.EPSTender;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EftLinkGiftCardAuthProcess extends AbstractEftLinkAuthProcess {

    private static final Logger LOG = LogManager.getLogger();
       
    /**
     * For a sale line the fallback is the processed amount, so loading a card for 50 with no
     * balance returned gives 50.
     */
    protected BigDecimal calculateUnspentBalanceAmountForSale(EPSResult argEftLinkResult) {
    	EPSTender balance = argEftLinkResult.getBalance();
    	if (balance != null)
    		return balance.getValue();
    	
    	LOG.warn("Xstore will use tender amount since balance amount is getting null in EFTLink response");
    	return argEftLinkResult.getTender();
    }
    
    /**
     * argLineItem is not read here; without a balance in the result the answer is zero rather than
     * the tender amount.
     */
    protected BigDecimal calculateUnspentBalanceAmountNonSale(IVoucherLineItem argLineItem, EPSResult argEftLinkResult) {
    	EPSTender balance = argEftLinkResult.getBalance();
    	if (balance != null)
    		return balance.getValue();
    	
    	LOG.warn("Updated remaining balance amount of the giftcard is missing from the EFTLink response. Therefore the balance of the card is set to Zero.");
    	return BigDecimal.ZERO; 
    }

    /**
     * Worked example without a returned balance: the line holds 20 and the voided amount is 15. A
     * TENDER line becomes 20 + 15 = 35, because the spend goes back onto the card. A REFUND line
     * becomes 20 - 15 = 5. Any other status, or a null tender, falls through to zero.
     */
    protected BigDecimal calculateUnspentBalanceAmountNonSaleVoid(IVoucherLineItem argLineItem, EPSResult argEftLinkResult) {
    	EPSTender balance = argEftLinkResult.getBalance();
    	if (balance != null) {
    		return balance.getValue();
    	} else if (argLineItem instanceof IVoucherTenderLineItem && argEftLinkResult.getTender() != null) {
    		IVoucherTenderLineItem tenderLine = (IVoucherTenderLineItem)argLineItem;
    		if (TenderStatus.TENDER.getName().equals(tenderLine.getTenderStatusCode())) {
    			return argLineItem.getUnspentBalanceAmount().add(argEftLinkResult.getTender());
    		} else if (TenderStatus.REFUND.getName().equals(tenderLine.getTenderStatusCode())) {
    			return argLineItem.getUnspentBalanceAmount().subtract(argEftLinkResult.getTender());
			}
    	}
    	
    	LOG.warn("Updated remaining balance amount of the giftcard is missing from the EFTLink response. Therefore the balance of the card is set to Zero.");
    	return BigDecimal.ZERO; 
    }    
    
    /**
     * The expiration is set only when the card reports MMYY, so a line's existing date survives a
     * card without one.
     */
    protected void copyExpiryDate(EPSCard argCard, IVoucherLineItem argLineItem) {
    	String expiryMMYY = argCard.getExpiryMMYY();
    	if (expiryMMYY != null) {
			Date expiration = DateUtils.parseDtvExpirationDate(expiryMMYY);
			argLineItem.setExpirationDate(expiration);
		}
    }

	/**
	 * Only tender lines are checked. When the helper finds a tender for the line and its type
	 * differs from the parent's choice (compared ignoring case), null is returned so the line's
	 * tender is left unchanged. In every other case the parent's tender is returned as is.
	 */
	@Override
	protected Tender determineActualTender(EftLinkRequest argRequest, EPSCard argCard) {
		Tender tndr = super.determineActualTender(argRequest, argCard);
		if (tndr != null && argRequest.getLineItem() instanceof IAuthorizableTenderLineItem) {
			IAuthorizableTenderLineItem lineItem = (IAuthorizableTenderLineItem)argRequest.getLineItem();
			Tender lineTender = _tenderHelper.getTenderByLine(lineItem, lineItem.getWorkstationId(), "");
			if (lineTender != null) {
				if (tndr.getTenderTypecode().equalsIgnoreCase(lineTender.getTenderTypecode())) {
					return tndr;
				} else {
					LOG.error("Returned tender " + argCard.getName() + " of type " + tndr.getTenderTypecode() + " doesn't match the expected tender type "
							+ lineTender.getTenderTypecode() + ". Therefore Xstore will not update the tender of the tender line item.");
					return null;
				}
			}
		}
		return tndr;
	}

    protected void processVoucherSaleLineItem(EPSCard argCard, IAuthResponse argResponse, IVoucherLineItem argLineItem,
    		EPSResult argEftLinkResult) {
        // Face value and unspent balance both take the sale balance.
        argLineItem.setUnspentBalanceAmount(calculateUnspentBalanceAmountForSale(argEftLinkResult));
        argLineItem.setFaceValueAmount(calculateUnspentBalanceAmountForSale(argEftLinkResult));
		if (argCard != null) {
			copyExpiryDate(argCard, argLineItem);
			((IVoucherSaleLineItem)argLineItem).setCardType(Integer.toString(argCard.getType()));
		}
        // When the processed amount differs in size from the requested amount under error code 1,
        // a prompt price change records what was actually processed.
        if (argEftLinkResult.getTender() != null &&
        		argEftLinkResult.getTender().abs().compareTo(argResponse.getRequest().getAmount().abs()) != 0 &&
        		argEftLinkResult.getErrorCode() == 1) {
        	IRetailPriceModifier modifier = DataFactory.createObject(IRetailPriceModifier.class);
			// This branch is taken only for a negative request, because zero compared with a
			// negative amount gives 1. A request of -50 with 40 processed gives a change of -40. A
			// request of 50 with 40 processed gives 40.
			if (BigDecimal.ZERO.compareTo(argResponse.getRequest().getAmount()) >= 1)
				modifier.setPriceChangeAmount(argEftLinkResult.getTender().abs().negate());
			else
				modifier.setPriceChangeAmount(argEftLinkResult.getTender());
            modifier.setRetailPriceModifierReasonCode(RetailPriceModifierReasonCode.PROMPT_PRICE_CHANGE.getName());
            ((ISaleReturnLineItem) argLineItem).addRetailPriceModifier(modifier);
        }
    }
    
    protected void processVoucherTender(EPSCard argCard, IAuthResponse argResponse, IVoucherLineItem argLineItem,
    		EPSResult argEftLinkResult) {
		if (argLineItem instanceof IVoucherTenderLineItem) 	{
			IVoucherTenderLineItem tenderLine = (IVoucherTenderLineItem)argLineItem;
			// The line amount is set before any negation below, so it keeps the sign the result
			// reported.
			tenderLine.setAmount(argEftLinkResult.getTender());
			if (argCard != null) {
				tenderLine.setCardType(Integer.toString(argCard.getType()));
				if (argCard.getPan() != null)
					argLineItem.setSerialNumber(argCard.getPan());	
				// On an ISSUE for a refund line, the result's own tender is negated in place. The
				// balance calculation below, and any later reader of the result, see the negated
				// value.
				if (argResponse.getRequest().getRequestType() == AuthRequestType.ISSUE) {
					if (argLineItem instanceof IVoucherTenderLineItem) {
						if (TenderStatus.REFUND.getName().equals(tenderLine.getTenderStatusCode()))
							argEftLinkResult.setTender(argEftLinkResult.getTender().negate());
					}
				}
			}
			else {
				authLog_.warn("Card information is not included in the EFTLink response");
			}
		}
		// Balances are set for every line reaching this method, including lines that are not
		// tender lines.
		argLineItem.setUnspentBalanceAmount(calculateUnspentBalanceAmountNonSale(argLineItem, argEftLinkResult));
		argLineItem.setFaceValueAmount(calculateUnspentBalanceAmountNonSale(argLineItem, argEftLinkResult));
    }

	@Override
	protected void updateLineItemForOnline(EftLinkRequest argRequest, EftLinkResponse argResponse, IAuthorizableLineItem argLineItem,
			EPSResult argEftLinkResult) {
        EPSCard card = argEftLinkResult.getCard();
		// Card fields are copied only when the result carries a card.
		if (card != null) {
            argLineItem.setBankReferenceNumber(card.getTransactionReference());
            argLineItem.setAuthorizationToken(card.getToken());
			// an entry mode of 0 does not overwrite an entry method code that is already set
			if (card.getEntryMode() != 0 || argLineItem.getEntryMethodCode() == null)
				argLineItem.setEntryMethodCode(Integer.toString(card.getEntryMode()));
		}
		if (argLineItem instanceof IVoucherSaleLineItem)
			processVoucherSaleLineItem(card, argResponse, (IVoucherSaleLineItem)argLineItem, argEftLinkResult);
		else
			processVoucherTender(card, argResponse, (IVoucherLineItem)argLineItem, argEftLinkResult);
	}
	
	@Override
	protected void updateLineItemForOnlineVoid(IAuthResponse argResponse, IAuthorizableLineItem argLineItem,
    		EPSResult argEftLinkResult) {
		super.updateLineItemForOnlineVoid(argResponse, argLineItem, argEftLinkResult);
		// Sale lines take the sale balance whether or not the void succeeded.
		if (argLineItem instanceof IVoucherSaleLineItem) {
			IVoucherSaleLineItem voucherSaleLine = (IVoucherSaleLineItem)argLineItem;
			voucherSaleLine.setUnspentBalanceAmount(calculateUnspentBalanceAmountForSale(argEftLinkResult));
			voucherSaleLine.setFaceValueAmount(calculateUnspentBalanceAmountForSale(argEftLinkResult));
		} else {
			IVoucherLineItem voucherLine = (IVoucherLineItem)argLineItem;
			// Only a successful void marks the line void and detaches its voucher. The balance
			// below is updated either way.
			if (argEftLinkResult.isSuccessful()) {
				voucherLine.setVoid(true);
				voucherLine.setVoucher(null);
			}
			// computed once: without a balance in the result it is worked out from the line's balance
			BigDecimal unspentBalance = calculateUnspentBalanceAmountNonSaleVoid(voucherLine, argEftLinkResult);
			voucherLine.setUnspentBalanceAmount(unspentBalance);
			voucherLine.setFaceValueAmount(unspentBalance);
		}
	}
}
