package dtv.tenderauth.impl.xpay;

import dtv.tenderauth.IAuthRequest;

/**
 * Represents an XPAY payment response for the BIN smart lookup response.
 *
 */
public class XpayBINSmartLookupResponse extends AbstractXpayAuthResponse
        implements IXpayBINSmartLookupResponse {

    /**
     * Construct a new response object.
     *
     * @param argResponse
     *            the XPAY specific response information
     * @param argOriginalRequest
     *            the original request handled by this response
     */
    public XpayBINSmartLookupResponse(Object argResponse,
                                      IAuthRequest argOriginalRequest) {
        super(argResponse, argOriginalRequest);
    }

    /**
     * Getter for the card type.
     * 
     * {@inheritDoc}
     */
    @Override
    public String getCardType() {
        return getResponseFieldValue("cardType");
    }

    /**
     * Getter for the Luhn check.
     * 
     * {@inheritDoc}
     */
    @Override
    public String getLuhnCheck() {
        return getResponseFieldValue("luhnCheck");
    }

    /**
     * Getter for the payment recommendation.
     * 
     * {@inheritDoc}
     */
    @Override
    public String getPaymentRecommendation() {
        return getResponseFieldValue("paymentRecommendation");
    }

    /**
     * Returns true if the card is corporate, false otherwise.
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean isCorporate() {
        if ("Y".equals(getResponseFieldValue("isCorporate"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the card is credit, false otherwise.
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean isCredit() {
        if ("Y".equals(getResponseFieldValue("isCredit"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the card is debit, false otherwise.
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean isDebit() {
        if ("Y".equals(getResponseFieldValue("isDebit"))) {
            return true;
        }
        return false;
    }

}
