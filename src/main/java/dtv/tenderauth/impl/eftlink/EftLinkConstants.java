/*
 * Declares typed string property accessors that the EFTLink tender authorization code uses to read
 * and write extra named values on line items. Each accessor is keyed by a property name equal to
 * its constant name. The first two accept only authorizable tender line items, and the rest accept
 * any authorizable line item. The credit request converter reads three of them and then clears
 * them.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.data2.access.StringDataPropertyAccessor;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;

public interface EftLinkConstants {

	/**
	 * Typed to the tender line item interface rather than the general line item, so it can only be
	 * read from or written to tender lines. The request sub type accessor below has the same
	 * restriction.
	 */
	public static final StringDataPropertyAccessor<IAuthorizableTenderLineItem> ORIG_EFTLINK_REQUEST_TYPE = new StringDataPropertyAccessor<IAuthorizableTenderLineItem>(IAuthorizableTenderLineItem.class,
			"ORIG_EFTLINK_REQUEST_TYPE");

	public static final StringDataPropertyAccessor<IAuthorizableTenderLineItem> ORIG_EFTLINK_REQUEST_SUB_TYPE = new StringDataPropertyAccessor<IAuthorizableTenderLineItem>(
			IAuthorizableTenderLineItem.class, "ORIG_EFTLINK_REQUEST_SUB_TYPE");

	/**
	 * From here on each accessor is typed to the general authorizable line item, so any such line
	 * can carry these values, held as strings under the quoted key.
	 */
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_PAYMENT_PROVIDER = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_PAYMENT_PROVIDER");

	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_MISCELLANEOUS_DATA = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_MISCELLANEOUS_DATA");

	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_MERCHANT_ID = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_MERCHANT_ID");

	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_TERMINAL_ID = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_TERMINAL_ID");

	/**
	 * Read together with the customer ID and customer email when a saved customer card is turned
	 * into an EPSCard. All three are then set to null on the line item, so these values do not
	 * stay on the line once the card is built.
	 */
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_VAULT_CARD_TOKEN = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_VAULT_CARD_TOKEN");

	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_CUSTOMER_ID = new StringDataPropertyAccessor<IAuthorizableLineItem>(
    	IAuthorizableLineItem.class, "EFTLINK_CUSTOMER_ID");

	/**
	 * Held as a string even though it names a count, so any caller that needs a number must parse
	 * it.
	 */
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_NO_OF_INSTALLMENTS = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_NO_OF_INSTALLMENTS");
	
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_CARD_ALIAS = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_CARD_ALIAS");
	
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_CARD_BIN = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_CARD_BIN");
	
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_CARD_LAST_FOUR_DIGITS = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_CARD_LAST_FOUR_DIGITS");
	
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_CARD_COUNTRY_CODE = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_CARD_COUNTRY_CODE");
	
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_WALLET_ACCOUNT_ALIAS = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_WALLET_ACCOUNT_ALIAS");
	
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_GIFTCARD_PROVIDER_ID = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_GIFTCARD_PROVIDER_ID");
	
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_LOYALTY_ID = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_LOYALTY_ID");
	
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_LOYALTY_BRAND = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_LOYALTY_BRAND");
	
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> EFTLINK_CUSTOMER_EMAIL = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "EFTLINK_CUSTOMER_EMAIL"); 
	
	/**
	 * The pay by link values are read and written through a string accessor, so the expiry date is
	 * stored and returned as text, not as a date object.
	 */
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> PAY_BY_LINK_URL = new StringDataPropertyAccessor<IAuthorizableLineItem>(
		IAuthorizableLineItem.class, "PAY_BY_LINK_URL");
	
	public static final StringDataPropertyAccessor<IAuthorizableLineItem> PAY_BY_LINK_EXP_DATE = new StringDataPropertyAccessor<IAuthorizableLineItem>(
        IAuthorizableLineItem.class, "PAY_BY_LINK_EXP_DATE");
	
}
