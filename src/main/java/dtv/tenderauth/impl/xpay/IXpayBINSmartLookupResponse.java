package dtv.tenderauth.impl.xpay;

import dtv.tenderauth.event.IAuthResponse;

/**
 * Payment response providing BIN Smart Lookup inquiry results.
 *
 */
public interface IXpayBINSmartLookupResponse extends IAuthResponse {

    /**
     * Returns the card type queried for, based on the original card number
     * provided in the query.
     *
     * @return the card type queried for, based on the original card number
     *         provided in the query
     */
    String getCardType();

    /**
     * Returns the Luhn check boolean, whether the string passes the Luhn
     * checksum test. "Y" = passed the test. "N" = failed the test.
     *
     * @return the Luhn check boolean, whether the string passes the Luhn
     *         checksum test 
     */
    String getLuhnCheck();

    /**
     * Returns the payment type recommendation.
     *
     * @return the payment type recommendation
     */
    String getPaymentRecommendation();

    /**
     *  Returns true if the card is a corporate card, false otherwise.
     * 
     * @return true if the card is a corporate card, false otherwise
     */
    boolean isCorporate();

    /**
     * Returns true if the card is a credit card, false otherwise.
     *
     * @return true if the card is a credit card, false otherwise
     */
    boolean isCredit();

    /**
     * Returns true if the card is a debit card, false otherwise.
     *
     * @return true if the card is a debit card, false otherwise
     */
    boolean isDebit();

}
