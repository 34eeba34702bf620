package dtv.tenderauth.impl.ajb.request;

import dtv.data2.access.DataFactory;
import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.iframework.IPersistablesBag;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractAuthRequest;
import dtv.tenderauth.impl.ajb.IAjbRequest;
import dtv.tenderauth.impl.ajb.IAjbResponse;
import dtv.tenderauth.impl.ajb.status.CreditAppStatusListModel;
import dtv.tenderauth.impl.ajb.status.PendedCreditAuthorizationStatus;
import dtv.tenderauth.impl.ajb.status.PendedCreditAuthorizationType;
import dtv.util.DateUtils;
import dtv.util.config.ConfigUtils;
import dtv.xst.dao.cat.ICustomerAccountAuthorization;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Base of the AJB requests: a message of comma separated fields, numbered from 1. Field 1 is the message type,
 * 6 the tender type, 8 the store, 9 the terminal, 10 the transaction type (from the request type) and 54 the node
 * id (parameter "nodeId").
 */
public abstract class AbstractAjbRequest
    extends AbstractAuthRequest
    implements IAjbRequest {

    protected static final int MESSAGE_TYPE = 1;
    protected static final int TENDER_TYPE = 6;
    protected static final int STORE_NUMBER = 8;
    protected static final int TERMINAL_NUMBER = 9;
    protected static final int TRANSACTION_TYPE = 10;
    protected static final int OPTIONS = 21;
    protected static final int NODE_ID = 54;
    /**
     * Field numbers run from 1 to 90. Any other number is outside the array.
     */
    private static final int FIELD_COUNT = 90;
    private static final FormattableFactory FF = FormattableFactory.getInstance();

    private final String[] fields_ = new String[FIELD_COUNT];
    private ITender tender_;
    private boolean sent_ = false;

    /**
     * @param argType the request type
     * @param argLine the line, or <code>null</code>
     * @param argMessageType field 1
     * @param argTenderType field 6
     * @param argStoreNumber field 8
     * @param argTerminalId field 9
     */
    protected AbstractAjbRequest(AuthRequestType argType, IAuthorizableLineItem argLine, String argMessageType,
        String argTenderType, String argStoreNumber, String argTerminalId) {
        super(argType, argLine);
        // Every field starts empty, so the message always has 90 fields and no field reads "null".
        Arrays.fill(fields_, "");
        setField(MESSAGE_TYPE, argMessageType);
        setField(TENDER_TYPE, argTenderType);
        setField(STORE_NUMBER, argStoreNumber);
        setField(TERMINAL_NUMBER, argTerminalId);
        setField(TRANSACTION_TYPE, getTransactionType(argType));
    }

    private static String getTransactionType(AuthRequestType argType) {
        if (argType == null) {
            // A missing request type sends an empty transaction type.
            return "";
        }
        switch (argType) {
            case TENDER:
            case AUTH_STATUS:
                return "Sale";
            case REFUND_TENDER:
                return "Refund";
            case VOID_TENDER:
            case VOID_REFUND_TENDER:
            case REVERSE:
                return "Cancel";
            case INQUIRE_BALANCE:
                return "BalanceInquiry";
            case ACCOUNT_LOOKUP:
                return "AcctLookup";
            default:
                return "";
        }
    }

    /** Resets what a reversal changed; nothing unless overridden. */
    @Override
    public void clearReversal() {
    }

    /** @return field n, counted from 1 */
    public String getField(int argNumber) {
        // Field n is stored at index n - 1, so getField(0) throws.
        return fields_[argNumber - 1];
    }

    /**
     * @param argKey "SENDING" or "WAITING"
     * @return the progress message shown while the request is sent or its reply awaited
     */
    @Override
    public IFormattable getMessage(String argKey) {
        // Any key other than "SENDING", null included, gets the waiting message.
        return "SENDING".equals(argKey) ? getSendingMessage() : FF.getTranslatable("_ajbCommunicatorWaiting");
    }

    /** @return the key of the message of the response's action code */
    @Override
    public String[] getMessageKeys(IAuthResponse argResponse) {
        // The response must be an IAjbResponse. The single key is "ACTION_CODE_" followed by its
        // action code.
        return new String[] {getMessageIdPrefix(argResponse) + ((IAjbResponse)argResponse).getActionCode()};
    }

    /** @return the fields joined by commas */
    @Override
    public String getMessageString() {
        return String.join(",", fields_);
    }

    @Override
    public String getNodeId() {
        return getField(NODE_ID);
    }

    /** @return <code>true</code> if field 21 holds a reversal */
    @Override
    public boolean getReversalRequired() {
        // Fields are never null, so an unset field 21 reads as no reversal.
        return getField(OPTIONS).startsWith("*RevStan");
    }

    public String getStoreNumber() {
        return getField(STORE_NUMBER);
    }

    @Override
    public ITender getTender() {
        return tender_;
    }

    @Override
    public String getTenderDescription() {
        return (tender_ == null) ? null : tender_.getDescription();
    }

    @Override
    public TenderUsageCodeType getTenderUsageCode() {
        // With no usage code these requests never count as voids in isVoid of the threaded
        // process.
        return null;
    }

    public String getTerminalNumber() {
        return getField(TERMINAL_NUMBER);
    }

    @Override
    public boolean isSent() {
        return sent_;
    }

    /** @return <code>false</code>: the request cannot be reversed unless overridden */
    @Override
    public boolean makeReversal(String argSystemTraceNumber) {
        return false;
    }

    /**
     * Marks the pended authorization of the line's transaction complete and adds it to the bag.
     *
     * @param argLine the line of the transaction that was suspended
     * @param argBag where the changed authorization goes to be persisted
     */
    public void setPendedAuthorizationToComplete(IAuthorizableLineItem argLine, IPersistablesBag argBag) {
        // Every pended authorization of the transaction is completed, whatever its authorization
        // type.
        for (ICustomerAccountAuthorization authorization : DataFactory.getObjectByQueryNoThrow(
            CreditAppStatusListModel.PENDED_AUTHORIZATIONS, Map.of("argOrganizationId", argLine.getOrganizationId(),
                "argRetailLocationId", argLine.getRetailLocationId(), "argWorkstationId", argLine.getWorkstationId(),
                "argBusinessDate", argLine.getBusinessDate(), "argTransactionSequence", argLine.getTransactionSequence()))) {
            authorization.setStatusCode(PendedCreditAuthorizationStatus.COMPLETE.getName());
            authorization.setStatusDatetime(DateUtils.getNewDate());
            argBag.addObject(authorization);
        }
    }

    /** Takes "nodeId" (field 54) and "CancelAllowed"; other parameters go to the superclass. */
    @Override
    public void setParameter(String argName, Object argValue) {
        // "nodeId" matches in any case, "CancelAllowed" only exactly. The value must not be null.
        if ("nodeId".equalsIgnoreCase(argName)) {
            setField(NODE_ID, argValue.toString().trim());
        }
        else if ("CancelAllowed".equals(argName)) {
            setCancelAllowed(ConfigUtils.toBoolean(argValue));
        }
        else {
            super.setParameter(argName, argValue);
        }
    }

    @Override
    public void setSent(boolean argIsSent) {
        sent_ = argIsSent;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getRequestType() + "]";
    }

    /**
     * Adds a pending authorization of the line's transaction, of this request's pended authorization type, to the
     * bag: the monitor of credit applications polls it until the host decides.
     */
    protected void addPendingAuthorization(IPersistablesBag argBag, IAuthorizableLineItem argLine) {
        ICustomerAccountAuthorization authorization = DataFactory.createObject(ICustomerAccountAuthorization.class);
        authorization.setOrganizationId(argLine.getOrganizationId());
        authorization.setRetailLocationId(argLine.getRetailLocationId());
        authorization.setWorkstationId(argLine.getWorkstationId());
        authorization.setBusinessDate(argLine.getBusinessDate());
        authorization.setTransactionSequence(argLine.getTransactionSequence());
        // A subclass that calls this must override getPendedCreditAuthorizationType; its default
        // null would fail here.
        authorization.setAuthorizationType(getPendedCreditAuthorizationType().getName());
        authorization.setStatusCode(PendedCreditAuthorizationStatus.PENDING.getName());
        authorization.setStatusDatetime(DateUtils.getNewDate());
        argBag.addObject(authorization);
    }

    /**
     * Writes each response to the tender authorization log. A final answer of the host (one that is not polled
     * again) ends the wait of a pending request.
     */
    @Override
    protected void addingResponse(IAuthResponse argResponse) {
        // ArrayUtils.contains is false for a null array, so a response with no actions also ends
        // the wait. Only AUTO_REPOLL keeps the request pending.
        if ((this instanceof ISuspendableAuthRequest) && (argResponse instanceof IAjbResponse)
            && !ArrayUtils.contains(argResponse.getAvailableActions(), AuthFailedActionType.AUTO_REPOLL)) {
            ((ISuspendableAuthRequest)this).setPending(false);
        }
        // Every response is logged, after the pending state is updated.
        createNPersistLogEntry(argResponse);
    }

    /** @return "ACTION_CODE_" */
    @Override
    protected String getMessageIdPrefix(IAuthResponse argResponse) {
        return "ACTION_CODE_";
    }

    /** @return what a pended authorization of this request waits for; none unless overridden */
    protected PendedCreditAuthorizationType getPendedCreditAuthorizationType() {
        return null;
    }

    /** @return the message shown while the request is sent */
    protected IFormattable getSendingMessage() {
        return FF.getTranslatable("_ajbCommunicatorAuthorizing");
    }

    /** @return the amount in cents, without sign */
    protected String getUnscaledAmountString(BigDecimal argAmount) {
        // 12.345 is rounded to 12.35 and sent as "1235"; -5 is sent as "500". A null amount sends
        // an empty field.
        return (argAmount == null) ? "" : argAmount.abs().setScale(2, RoundingMode.HALF_UP).unscaledValue().toString();
    }

    /** @return an id that names the line's tender uniquely: store, terminal, transaction and line numbers */
    protected String makeClientOrderId(IAuthorizableLineItem argLine) {
        if (argLine == null) {
            return "";
        }
        return argLine.getRetailLocationId() + "-" + argLine.getWorkstationId() + "-" + argLine.getTransactionSequence()
            + "-" + argLine.getRetailTransactionLineItemSequence();
    }

    /** Sets field n, counted from 1; <code>null</code> is sent as an empty field. */
    protected void setField(int argNumber, String argValue) {
        fields_[argNumber - 1] = (argValue == null) ? "" : argValue;
    }

    protected void setTender(ITender argTender) {
        tender_ = argTender;
    }
}
