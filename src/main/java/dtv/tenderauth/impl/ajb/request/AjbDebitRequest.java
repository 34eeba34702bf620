package dtv.tenderauth.impl.ajb.request;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.response.AjbDebitResponse;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

/**
 * Formats an authorization request for an AJB debit auth.
 *
 */
public class AjbDebitRequest
    extends AjbCreditRequest {
    /**
     * ASCII file separator; it joins the encrypted PIN and the key information inside the single
     * PIN block field.
     */
    private final static char FS = 0x1C;
    private final static int DEBIT_ACCOUNT_TYPE = 59;
    private final static int PIN_BLOCK = 85;

    /**
     * Constructor for a debit request without a tender usage code.
     */
    public AjbDebitRequest(AuthRequestType argType, IAuthorizableLineItem argLine) {
        this(argType, argLine, null);
    }

    /**
     * Constructor for a debit request.
     */
    public AjbDebitRequest(
        AuthRequestType argType,
        IAuthorizableLineItem argLine,
        TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLine, argTenderUsageCode, "Debit");
        ICreditDebitTenderLineItem line = (ICreditDebitTenderLineItem) argLine;
        // The PIN block is filled once, at construction, from the tender line.
        setPinBlock(line.getEncryptedPin(), line.getAdditionalPinSecurityInfo());
    }

    /**
     * Get the correct reponse for this debit card authorization.
     */
    @Override
    public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
        return new AjbDebitResponse(this, argFields, argAuthCode);
    }

    /**
     * Initializes a reversal request for an AJB Debit card authorization.
     */
    @Override
    public boolean makeReversal(String systemTraceNum) {
        getHostList().reset();
        String value = "*RevStan";
        // A null or blank trace number sends "*RevStan" alone; otherwise e.g. "*RevStan 004512".
        // This replaces any earlier OPTIONS value, and the method always reports success.
        if (systemTraceNum != null && systemTraceNum.trim().length() > 0) {
            value += " " + systemTraceNum;
        }
        setField(OPTIONS, value);
        return true;
    }

    /**
     * Set the debit account type.
     *
     * @param argValue the debit account type
     */
    public void setDebitAccountType(String argValue) {
        setField(DEBIT_ACCOUNT_TYPE, argValue);
    }

    /**
     * Our verification letter for debit is empty.
     */
    @Override
    protected String getVerification(ICreditDebitTenderLineItem argLine) {
        // Debit sends an empty verification letter in place of the one the credit request would
        // send.
        return "";
    }

    /** Adds encrypted pin data.
     * @param argPin - Encrypted PIN data
     * @param argDerivedUniqueKey - Additional security information
     */
    protected void setPinBlock(String argPin, String argDerivedUniqueKey) {
        setField(PIN_BLOCK, argPin + FS + argDerivedUniqueKey);
    }
}
