package dtv.tenderauth.impl.ajb.ca;

import dtv.util.StringUtils;

import java.math.BigDecimal;

/**
 * Application response buffer.
 * <p>
 * This class provides a convenient buffer to access fields within a given application response
 * message.
 */
public class CaApplicationResponseBuffer {

    // Initialized data fields.
    private final String microfilmNumber_;
    private final String storeNumber_;
    private final String responseCode_;
    private final String accountNumber_;
    private final BigDecimal creditLimit_;

    /**
     * Returns the sub-string beginning at the specified starting position of the specified length
     * with leading zeros removed; Or null if the start position is past the end of the sequence.
     */
    private static String getSubString(CharSequence sb, int argStart, int length) {
        int start = argStart;

        int end = start + length;
        if (sb.length() < end) {
            end = sb.length();
        }

        if (end < start) {
            return null;
        }
        for (; sb.length() > 0 && start < end && sb.charAt(start) == '0'; start++) {
            // Skip leading zeros
        }
        return sb.subSequence(start, end).toString();
    }

    /**
     * This constructor parses the microfilm number, store number, response code, account number
     * and credit limit values from the specified string.
     */
    public CaApplicationResponseBuffer(String argField) {
        // 7 bytes of microfilm number
        microfilmNumber_ = getSubString(argField, 0, 7);

        // 5 bytes of store number
        storeNumber_ = getSubString(argField, 7, 5);

        // 1 byte of response code; an asterisk is reported as "B"
        String code = getSubString(argField, 12, 1);
        if ("*".equals(code)) {
            responseCode_ = "B";
        }
        else {
            responseCode_ = code;
        }

        // 19 bytes of account number
        accountNumber_ = getSubString(argField, 13, 19);

        // A missing or blank credit limit leaves the credit limit unset.
        String creditLimitString = StringUtils.nonNull(getSubString(argField, 32, 5)).trim();
        if (creditLimitString.length() == 0) {
            creditLimit_ = null;
        }
        else {
            creditLimit_ = new BigDecimal(creditLimitString);
        }
    }

    /**
     * Returns the customer account number.
     */
    public String getAccountNumber() {
        return accountNumber_;
    }

    /**
     * Returns the credit limit approved to the customer for this store.
     */
    public BigDecimal getCreditLimit() {
        return creditLimit_;
    }

    /**
     * Returns the microfilm number.
     */
    public String getMicrofilmNumber() {
        return microfilmNumber_;
    }

    /**
     * Returns the response code.
     */
    public String getResponseCode() {
        return responseCode_;
    }

    /**
     * Returns the store number.
     */
    public String getStoreNumber() {
        return storeNumber_;
    }

}
