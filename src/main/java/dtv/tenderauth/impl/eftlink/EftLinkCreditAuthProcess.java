/*
 * Fills a credit or debit tender line item from a successful EFTLink result, copying card details,
 * cashback, dynamic currency conversion data and wallet data in that order. Because the wallet
 * data is copied last, its values override the card and DCC values. Void results go through the
 * parent update first and then get the same wallet copy. Two helpers derive the stored BIN and
 * masked number from the PAN in the result.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.tenderauth.event.IAuthResponse;
import dtv.util.StringUtils;
import dtv.util.hash.Hasher;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSResult;
import manito.eft.interfaces.EPSTender;
import manito.eft.interfaces.EPSWallet;

public class EftLinkCreditAuthProcess extends AbstractEftLinkAuthProcess {

	private static final String ACCOUNT_HASHER_ID = "CreditDebitTenderLineItem.accountNumber";

	/**
	 * Returns the first six characters only when all six are digits. For example, 4111111111111111
	 * gives 411111, while a null PAN, one shorter than six, or one like 41A1111111 gives null.
	 */
	protected String getCreditCardBin(String accountNumber) {
		final int binLength = 6;
		if (accountNumber == null || accountNumber.length() < binLength) return null;
		for (int i = 0; i < binLength; i++) {
			if (!Character.isDigit(accountNumber.charAt(i))) return null;
		}
		return accountNumber.substring(0, binLength);
	}
	
	/**
	 * Passes all but the last four characters to mask and appends the last four unchanged, so
	 * 4111111111111111 becomes mask(411111111111) followed by 1111. Null or empty input returns
	 * null.
	 */
	protected String maskCreditCardNumber(String accountNumber) {
		if (accountNumber != null && !accountNumber.isEmpty())
			return mask(accountNumber.substring(0, accountNumber.length() - 4)).concat(accountNumber.substring(accountNumber.length() - 4));
		else
			return null;
	}
	
	@Override
	protected void updateLineItemForOnline(EftLinkRequest argRequest, EftLinkResponse argResponse, IAuthorizableLineItem argLineItem, EPSResult argResult) {
		ICreditDebitTenderLineItem lineItem = (ICreditDebitTenderLineItem)argLineItem;
		if (argResponse.isSuccess()) {
            EPSCard card = argResult.getCard();
            if (card != null) {
            	lineItem.setBankReferenceNumber(card.getTransactionReference());	 
            	lineItem.setAuthorizationToken(card.getToken());
            	// Uses the hash supplied in the result and falls back to hashing the PAN locally,
            	// so the line gets a hash even when the result lacks one.
            	if (!StringUtils.isEmpty(card.getHash())) {
            		lineItem.setAccountNumberHash(card.getHash());
            	} else {
            		lineItem.setAccountNumberHash(Hasher.hash(ACCOUNT_HASHER_ID, card.getPan()));
            	}
            	// Card type and category are stored as decimal strings in the transaction
            	// identifier and processing code fields. The credit request converter parses the
            	// processing code back into the card category.
            	lineItem.setTransactionIdentifier(Integer.toString(card.getType()));
            	lineItem.setProcessingCode(Integer.toString(card.getCategory()));
                lineItem.setMaskAccountNumberDao(maskCreditCardNumber(card.getPan()));
                lineItem.setEntryMethodCode(Integer.toString(card.getEntryMode()));
                lineItem.setBinNumber(getCreditCardBin(card.getPan()));
                lineItem.setExpirationDateString(card.getExpiryMMYY());
            }
            else {
            	authLog_.warn("Card information is not included in the EFTLink response");
            }
            lineItem.setCashbackAmount(argResult.getCashback());

			EPSTender dccTender = argResult.getDCCTender();
			if (dccTender != null) {
				lineItem.setDccCurrencyId(dccTender.getCurrency());
				lineItem.setForeignAmount(dccTender.getValue());
				lineItem.setExchangeRate(dccTender.getExchangeRate());
			}
			// Runs last, so any wallet entry mode or foreign currency values replace those just
			// set from the card and DCC tender.
			updateLineItemWithWalletPay(lineItem, argResult.getWallet());
		}
    }

	@Override
	protected void updateLineItemForOnlineVoid(IAuthResponse argResponse, IAuthorizableLineItem argLineItem,
    		EPSResult argEftLinkResult) {
		super.updateLineItemForOnlineVoid(argResponse, argLineItem, argEftLinkResult);
		if (argLineItem instanceof ICreditDebitTenderLineItem)
			updateLineItemWithWalletPay((ICreditDebitTenderLineItem)argLineItem, argEftLinkResult.getWallet());	
	}
	
	protected void updateLineItemWithWalletPay(ICreditDebitTenderLineItem argLineItem, EPSWallet argWallet) {
		// Optional wallet fields are copied only when present, so missing ones leave earlier
		// values in place. The request ID and provider order ID are copied even when null.
		if (argLineItem == null || argWallet == null) return;
		argLineItem.setMediaIssuerId(argWallet.getWalletRequestId());
		argLineItem.setPs2000(argWallet.getWalletProviderOrderId());
		if (argWallet.getWalletAccountEntryMode() != null)
			argLineItem.setEntryMethodCode(argWallet.getWalletAccountEntryMode().toString());
		if (argWallet.getWalletType() != null)
			argLineItem.setPosAdditionalData(argWallet.getWalletType().toString());
		if (!StringUtils.isEmpty(argWallet.getForeignCurrencyCode()))
			argLineItem.setDccCurrencyId(argWallet.getForeignCurrencyCode());
		if (argWallet.getForeignCurrencyAmount() != null)
			argLineItem.setForeignAmount(argWallet.getForeignCurrencyAmount());
		if (argWallet.getForeignCurrencyRate() != null)
			argLineItem.setExchangeRate(argWallet.getForeignCurrencyRate());
	}
	
}
