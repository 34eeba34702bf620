/*
 * Builds a denied authorization response that is already complete when constructed. Success is set
 * to false, the start and end times are the same instant, and the message is stored. The boolean
 * flags can only add actions to the default CANCEL and never remove it. When logged, the error
 * text is replaced by the message as rendered for a log.
 */
package dtv.tenderauth.impl.event;

import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.util.DateUtils;
import dtv.xst.dao.ttr.ITenderAuthLog;

import java.util.Date;

/**
 * The response for when the authorization has been denied.
 */
public class AuthTenderFailedResponse extends AbstractAuthResponse {

    public AuthTenderFailedResponse(IAuthProcess argProcess, IAuthRequest argRequest,
        IFormattable argMessage) {
        // Every flag is false here, so the only available action is the inherited CANCEL.
        this(argProcess, argRequest, argMessage, false, false, false);
    }

    public AuthTenderFailedResponse(IAuthProcess argProcess, IAuthRequest argRequest,
        IFormattable argMessage, boolean argRetryAllowed, boolean argManualAuthAllowed) {
        this(argProcess, argRequest, argMessage, false, argRetryAllowed,
            argManualAuthAllowed);
    }

    public AuthTenderFailedResponse(IAuthProcess argProcess, IAuthRequest argRequest,
        IFormattable argMessage, boolean argCancelAllowed, boolean argRetryAllowed,
        boolean argManualAuthAllowed) {
        // A denial has no authorization code, so null is passed on.
        super(argProcess, argRequest, null);

        setSuccess(false);
        // Using one timestamp for both start and end makes the logged duration zero.
        Date timestamp = DateUtils.getNewDate();
        setStartTimestamp(timestamp);
        setEndTimestamp(timestamp);
        setMessage(argMessage);
        if (argCancelAllowed) {
            allowCancel();
        }
        if (argRetryAllowed) {
            allowRetry();
        }
        if (argManualAuthAllowed) {
            allowManualAuth();
        }
    }

    @Override
    public void markAuthLogEntry(ITenderAuthLog logEntry) {
        super.markAuthLogEntry(logEntry);
        // This overwrites the approval-code text set by the base method. argMessage must therefore
        // not be null, or logging fails.
        logEntry.setErrorText(getMessage().toString(OutputContextType.LOG));
    }

}
