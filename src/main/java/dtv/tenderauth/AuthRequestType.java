package dtv.tenderauth;

/**
 * The kinds of authorization request. Values are compared by identity.
 */
public enum AuthRequestType {
    TENDER,
    REFUND_TENDER,
    VOID_TENDER,
    VOID_REFUND_TENDER,
    CAPTURE_TENDER,
    CAPTURE_REFUND_TENDER,
    CAPTURE_VOID_TENDER,
    CAPTURE_VOID_REFUND_TENDER,
    VOID_ACTIVATE,
    VOID_RELOAD,
    VOID_CASH_OUT,
    VOID_AR_PAYMENT,
    REVERSE,
    ISSUE,
    RELOAD,
    TOKEN_REQUEST,
    BINSMART_LOOKUP,
    INQUIRE_BALANCE,
    INQUIRE_POINT_BALANCE,
    ACCOUNT_LOOKUP,
    AUTH_STATUS,
    CREDIT_APP,
    CREDIT_APP_STATUS,
    XPAY_CLOSE_BATCH_MERCHANTLINK;

    /**
     * Returns the request type with the given name.
     *
     * @param argName the name, ignoring case and surrounding blanks
     * @return the type, or <code>null</code> if there is none of that name
     */
    public static AuthRequestType forName(String argName) {
        if (argName == null) {
            return null;
        }
        for (AuthRequestType type : values()) {
            if (type.name().equalsIgnoreCase(argName.trim())) {
                return type;
            }
        }
        return null;
    }

    /**
     * Same as {@link #forName(String)}.
     *
     * @param argName the name
     * @return the type, or <code>null</code>
     */
    public static AuthRequestType get(String argName) {
        return forName(argName);
    }

    public String getName() {
        return name();
    }
}
