package dtv.tenderauth.impl.ajb.response;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.ajb.IAjbResponse;
import dtv.tenderauth.impl.event.AbstractAuthResponse;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the AJB responses: the reply's comma separated fields, numbered from 1. Field 4 is the action code (0
 * approves), 8 the store, 9 the terminal, 38 the response text, 48 the trace number (bank reference), 53 the ISO
 * response code and 55 "1" when the switch asks for an acknowledgement.
 */
public abstract class AbstractAjbResponse
    extends AbstractAuthResponse
    implements IAjbResponse {

    private static final Logger logger_ = LogManager.getLogger(AbstractAjbResponse.class);

    private static final int ACTION_CODE = 4;
    private static final int STORE_NUMBER = 8;
    private static final int TERMINAL_NUMBER = 9;
    private static final int RESPONSE_TEXT = 38;
    private static final int TRACE_NUMBER = 48;
    private static final int ISO_RESPONSE = 53;
    private static final int ACK_REQUESTED = 55;

    private final String[] fields_;
    private int actionCode_ = AC_NO_ACTION_CODE;

    protected AbstractAjbResponse(IAuthRequest argRequest, String[] argFields, String argAuthorizationCode) {
        super(null, argRequest, argAuthorizationCode);
        fields_ = argFields;
        setActionCode(toInt(getActionCodeString()));
        evaluateActionCode(argAuthorizationCode);
    }

    @Override
    public int getActionCode() {
        return actionCode_;
    }

    public String getActionCodeString() {
        return getField(ACTION_CODE);
    }

    /** @return the trace number of the authorization */
    @Override
    public String getBankReferenceNumber() {
        return getField(TRACE_NUMBER);
    }

    /** @return field n, counted from 1, or "" if the reply has fewer fields */
    public String getField(int argNumber) {
        return (argNumber <= fields_.length) ? fields_[argNumber - 1] : "";
    }

    @Override
    public String getIsoResponse() {
        return getField(ISO_RESPONSE);
    }

    @Override
    public int getIsoResponseNumber() {
        return toInt(getIsoResponse());
    }

    @Override
    public int getResponseCodeNumber() {
        return toInt(getResponseCode());
    }

    public String getResponseText() {
        return getField(RESPONSE_TEXT);
    }

    public String getStoreNumber() {
        return getField(STORE_NUMBER);
    }

    public String getTerminalNumber() {
        return getField(TERMINAL_NUMBER);
    }

    @Override
    public boolean isAckReqested() {
        return "1".equals(getField(ACK_REQUESTED));
    }

    /**
     * Adjusts the action code taken from the reply (the response succeeds when it is 0); nothing unless overridden.
     *
     * @param argAuthorizationCode the authorization code of the reply
     */
    protected void evaluateActionCode(String argAuthorizationCode) {
    }

    protected void setActionCode(int argActionCode) {
        actionCode_ = argActionCode;
        setSuccess(argActionCode == AC_APPROVED);
    }

    /** @return an amount sent in cents, or <code>null</code> if the field is empty */
    protected BigDecimal toBigDecimal(String argUnscaledAmount) {
        if ((argUnscaledAmount == null) || argUnscaledAmount.trim().isEmpty()) {
            return null;
        }
        return new BigDecimal(new BigInteger(argUnscaledAmount.trim()), 2);
    }

    /** @return a date sent as MM/dd/yyyy, or <code>null</code> if the field is empty or not such a date */
    protected Date toDate(String argDate) {
        if ((argDate == null) || argDate.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("MM/dd/yyyy").parse(argDate.trim());
        }
        catch (ParseException ex) {
            logger_.warn("not a date: " + argDate, ex);
            return null;
        }
    }

    private static int toInt(String argValue) {
        try {
            return Integer.parseInt(argValue.trim());
        }
        catch (RuntimeException ex) {
            return AC_NO_ACTION_CODE;
        }
    }
}
