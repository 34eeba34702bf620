package dtv.tenderauth.impl.xpay;

/**
 * Constants used by Xpay tender authorization implementation.
 */
public class XpayConstants {

    /**
     * Authorization status - resulted in approval.
     */
    public static final int AC_APPROVED = 0;

    /**
     * Authorization status - resulted in a decline.
     */
    public static final int AC_DECLINED = 1;

    /**
     * Authorization status - resulted in a referral.
     */
    public static final int AC_REFERRAL = 2;

    /**
     * Authorization status - attempt resulted in communication error.
     */
    public static final int AC_COMM_ERROR = 3;

    /**
     * Authorization status - retry.
     */
    public static final int AC_RETRY = 8;

    /**
     * Authorization status - DACT host error.
     */
    public static final int AC_DACT_HOST_ERROR = 10;

    /**
     * 32 - Mismatch in the configuration of Xstore and Xpay
     */
    public static final int AC_XPAY_CONFIG_MISMATCH = 32;

    /**
     * 33 - ACTION CODE Pickup
     */
    public static final int AC_PICKUP = 33;

    /**
     * 34 - ACTION CODE REENTER
     */
    public static final int AC_REENTER = 34;

    /**
     * 35 - User Aborted
     */
    public static final int AC_USER_ABORT = 35;

    /**
     * 36 - Request was rejected due to Validation issues on the request
     */
    public static final int AC_VALIDATION = 36;

    /**
     * 37 - Insufficient Funds
     */
    public static final int AC_INSUFF_FUNDS = 37;

    /**
     * 38 - Call Center
     */
    public static final int AC_CALLCENTER = 38;

    /**
     * 41 - Failed to create the socket connection
     */
    public static final int AC_CREATE_SKT_FAILURE = 41;

    /**
     * 48 - Client-to-Host Authorization Timeout
     */
    public static final int AC_CLIENT_AUTH_TIMEOUT = 48;

}
