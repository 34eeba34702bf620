/*
 * Holds the result of one tender authorization attempt as an event whose source is the authorizing
 * process. The constructor records the request, the authorization code, a start time and the
 * requested amount. Later calls set success, the amount, balance, message and the follow-up
 * actions a cashier may take. markAuthLogEntry then copies times and codes into a log record.
 * Several getters return null or false here, so subclasses override them when a response carries
 * that data.
 */
package dtv.tenderauth.impl.event;

import dtv.i18n.IFormattable;
import dtv.pos.framework.event.XstEvent;
import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.IAuthInfo;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.DateUtils;
import dtv.xst.dao.ttr.ITenderAuthLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class AbstractAuthResponse extends XstEvent implements IAuthResponse {

    /**
     * Shared fallback list, used both as the initial actions and when setAvailableActions gets
     * null or an empty array. Its contents are always copied into the list, so later changes to
     * the list never change this array.
     */
    private static final AuthFailedActionType[] DEFAULT_ACTION_TYPES = {AuthFailedActionType.CANCEL};

    protected static final DecimalFormat moneyFormat_ = new DecimalFormat("0.00");

    private boolean success_;
    private Date startTimestamp_;
    private Date endTimestamp_;
    private final IAuthRequest request_;
    protected IFormattable message_;
    private IAuthInfo requiredInfo_;
    /**
     * Starts as just CANCEL. The allow and needAdditionalInfo methods append to it only when the
     * type is missing, so each type appears at most once, in the order it was first allowed.
     */
    private final List<AuthFailedActionType> availableActions_ =
        new ArrayList<>(Arrays.asList(DEFAULT_ACTION_TYPES));
    private DataActionGroupKey dataActionGroupKey_ = DataActionGroupKey.DEFAULT;
    private BigDecimal amount_;
    private BigDecimal balance_;
    private String authCode_;

    public AbstractAuthResponse(IAuthProcess argAuthProcess, IAuthRequest argRequest,
        String argAuthorizationCode) {
        // The event type is fixed as RESPONSE, and the process passed in becomes the event source
        // that getAuthProcess reads back.
        super(AuthEventType.RESPONSE, argAuthorizationCode, argAuthProcess);
        startTimestamp_ = DateUtils.getNewDate();
        authCode_ = argAuthorizationCode;
        request_ = argRequest;
        // argRequest must not be null. Until setAmount is called, the authorized amount equals the
        // requested amount, so getAmountDue starts at zero.
        amount_ = argRequest.getAmount();
    }

    public void allowCancel() {
        if (!availableActions_.contains(AuthFailedActionType.CANCEL)) {
            availableActions_.add(AuthFailedActionType.CANCEL);
        }
    }

    public void allowManualAuth() {
        if (!availableActions_.contains(AuthFailedActionType.MANUAL_AUTH)) {
            availableActions_.add(AuthFailedActionType.MANUAL_AUTH);
        }
    }

    public void allowRetry() {
        if (!availableActions_.contains(AuthFailedActionType.RETRY)) {
            availableActions_.add(AuthFailedActionType.RETRY);
        }
    }

    @Override
    public BigDecimal getAmount() {
        return amount_;
    }

    public BigDecimal getAmountDue() {
        // Returns what the request asked for minus what this response authorized. For example, a
        // request of 50.00 with setAmount(30.00) gives 20.00 due, and a full approval gives 0.
        return getRequest().getAmount().subtract(getAmount());
    }

    @Override
    public String getAuthorizationCode() {
        return authCode_;
    }

    @Override
    public String getAuthorizationToken() {
        return null;
    }

    public final IAuthProcess getAuthProcess() {
        // Casts the event source, which the constructor and setAuthProcess set to an IAuthProcess.
        return (IAuthProcess) getSource();
    }

    @Override
    public final AuthFailedActionType[] getAvailableActions() {
        // Copies the list into a fresh array, so changing the returned array does not change this
        // response.
        return availableActions_.toArray(new AuthFailedActionType[availableActions_.size()]);
    }

    @Override
    public BigDecimal getBalance() {
        return balance_;
    }

    @Override
    public String getBankReferenceNumber() {
        return null;
    }

    @Override
    public DataActionGroupKey getDataActionGroup() {
        return dataActionGroupKey_;
    }

    public Date getEndTimestamp() {
        return endTimestamp_;
    }

    public String getExpirationDate() {
        return null;
    }

    @Override
    public IFormattable getMessage() {
        return message_;
    }

    @Override
    public final IAuthRequest getRequest() {
        return request_;
    }

    @Override
    public IAuthInfo getRequiredInfo() {
        return requiredInfo_;
    }

    @Override
    public String getResponseCode() {
        return null;
    }

    public Date getStartTimestamp() {
        return startTimestamp_;
    }

    @Override
    public boolean isReenteringCID() {
        return false;
    }

    @Override
    public final boolean isSuccess() {
        return success_;
    }

    @Override
    public void markAuthLogEntry(ITenderAuthLog logEntry) {
        logEntry.setStartTimestamp(getStartTimestamp());

        Date endTimestamp = getEndTimestamp();
        if (endTimestamp == null) {
            // A response that never had an end time set is logged as ending at the moment the
            // entry is marked.
            endTimestamp = DateUtils.getNewDate();
        }
        logEntry.setEndTimestamp(endTimestamp);

        logEntry.setApprovalCode(getAuthorizationCode());

        if (isSuccess()) {
            // On success the error text carries the approval code. Subclasses for failures call
            // this method first and then overwrite the error text with their own message.
            logEntry.setErrorText("APPROVAL CODE:" + getAuthorizationCode());
        }

    }

    /**
     * Marks this response as implying more info is required.
     */
    public void needAdditionalInfo(IAuthInfo argRequiredInfo) {
        // Adds MORE_INFO_REQUIRED without removing the actions already present, so CANCEL from the
        // defaults stays available.
        if (!availableActions_.contains(AuthFailedActionType.MORE_INFO_REQUIRED)) {
            availableActions_.add(AuthFailedActionType.MORE_INFO_REQUIRED);
        }
        requiredInfo_ = argRequiredInfo;
    }

    public void setAmount(BigDecimal argAmount) {
        amount_ = argAmount;
    }

    @Override
    public final void setAuthProcess(IAuthProcess authProcess) {
        setSource(authProcess);
    }

    @Override
    public final void setAvailableActions(AuthFailedActionType[] argTypes) {
        AuthFailedActionType[] newTypes = argTypes;
        // Null or empty input resets the actions to CANCEL alone, so the list is never left empty
        // by this setter.
        if (argTypes == null || argTypes.length == 0) {
            newTypes = DEFAULT_ACTION_TYPES;
        }
        // Clears the current list first, so the new types replace any earlier actions rather than
        // being added to them.
        availableActions_.clear();
        availableActions_.addAll(Arrays.asList(newTypes));
    }

    public void setBalance(BigDecimal argBalance) {
        balance_ = argBalance;
    }

    @Override
    public void setDataActionGroup(DataActionGroupKey argValue) {
        dataActionGroupKey_ = argValue;
    }

    @Override
    public void setEndTimestamp(Date newValue) {
        endTimestamp_ = newValue;
    }

    @Override
    public void setMessage(IFormattable argMessage) {
        message_ = argMessage;
    }

    @Override
    public void setStartTimestamp(Date newValue) {
        startTimestamp_ = newValue;
    }

    public final void setSuccess(boolean newValue) {
        success_ = newValue;
    }

    protected void setAuthorizationCode(String argCode) {
        authCode_ = argCode;
    }

}
