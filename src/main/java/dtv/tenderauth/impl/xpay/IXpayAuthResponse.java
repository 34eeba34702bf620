package dtv.tenderauth.impl.xpay;

import dtv.tenderauth.event.IAuthResponse;

/**
 * Represents a response received by an XPAY system.
 *
 */
public interface IXpayAuthResponse extends IAuthResponse {

    /**
     * Success authorization action code.
     */
    public static final int SUCCESS = 0;
    /**
     * Decline authorization action code.
     */
    public static final int DECLINE = 1;
    /**
     * Referral authorization action code.
     */
    public static final int REFERRAL = 2;
    /**
     * Communication error authorization action code.
     */
    public static final int COMM_ERROR = 3;
    /**
     * Retry action code.
     */
    public static final int RETRY = 8;
    /**
     * DACT Host Error action code.
     */
    public static final int DACT_HOST_ERROR = 10;
    /**
     * Configuration error action code.
     */
    public static final int CONFIG = 32;
    /**
     * Pickup action code.
     */
    public static final int PICKUP = 33;
    /**
     * Reenter action code.
     */
    public static final int REENTER = 34;
    /**
     * User abort action code.
     */
    public static final int USER_ABORT = 35;
    /**
     * Validation error authorization action code.
     */
    public static final int VALIDATION = 36;
    /**
     * Insufficient funds authorization action code.
     */
    public static final int INSUFF_FUNDS = 37;
    /**
     * Pending authorization action code.
     */
    public static final int PENDING = 39;
    /**
     * Offer extended authorization action code.
     */
    public static final int OFFEREXTENDED = 40;
    /**
     * Unknown error authorization action code.
     */
    public static final int UNKNOWN = 255;
    /**
     * Call xPay support action code.
     */
    public static final int CALL_XPAY_SUPPORT = -255;

    /**
     * Returns an action code.
     *
     * @return an action code.
     */
    int getActionCode();

    /**
     * Returns the authorization response sequence number.
     *
     * @return the authorization response sequence number.
     */
    String getAuthResponseSequenceNumber();

    /**
     * Returns the AVS result code.
     *
     * @return the AVS result code.
     */
    String getAVSResultCode();

    /**
     * Returns the error code from the XPAY response data.
     *
     * @return The error code
     */
    String getErrorCode();

    /**
     * Returns the error text from the XPAY response data.
     *
     * @return The error text
     */
    String getErrorText();

    /**
     * Returns the merchant ID provided by the xpay system.
     *
     * @return the merchant ID provided by the xpay system.
     */
    String getMerchantId();

    /**
     * Returns the reserved sequence number.
     *
     * @return the reserved sequence number.
     */
    String getReservedSequenceNumber();

    /**
     * Returns the retail location ID associated with this response.
     *
     * @return the retail location ID for this response
     */
    String getRetailLocationId();

    /**
     * Returns the trace number.
     *
     * @return the trace number
     */
    String getTraceNumber();

    /**
     * Returns the transaction reference data.
     *
     * @return the transaction reference data.
     */
    String getTransactionReferenceData();

    /**
     * Returns the transaction sequence associated with this response.
     *
     * @return the transaction sequence associated with this response
     */
    String getTransactionSequence();

    /**
     * Returns the workstation ID associated with this response.
     *
     * @return the workstation ID associated with this response
     */
    String getWorkstationId();

}
