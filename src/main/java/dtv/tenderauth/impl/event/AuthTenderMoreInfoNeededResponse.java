/*
 * Builds a failed response asking for more data. It adds MORE_INFO_REQUIRED next to the default
 * CANCEL, stores the requested info, and uses that info's message for display and for the log
 * error text.
 */
package dtv.tenderauth.impl.event;

import dtv.i18n.OutputContextType;
import dtv.tenderauth.IAuthInfo;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.util.DateUtils;
import dtv.xst.dao.ttr.ITenderAuthLog;

import java.util.Date;

/**
 * Failed response signaling that more information is needed to complete the authorization.
 */
public class AuthTenderMoreInfoNeededResponse extends AbstractAuthResponse {

    public AuthTenderMoreInfoNeededResponse(IAuthProcess argProcess, IAuthRequest argRequest,
        IAuthInfo argRequiredInfo) {
        super(argProcess, argRequest, null);

        // argRequiredInfo must not be null, because its message is read a few steps later.
        needAdditionalInfo(argRequiredInfo);
        setSuccess(false);
        Date timestamp = DateUtils.getNewDate();
        setStartTimestamp(timestamp);
        setEndTimestamp(timestamp);
        setMessage(argRequiredInfo.getMessage());
    }

    @Override
    public void markAuthLogEntry(ITenderAuthLog logEntry) {
        super.markAuthLogEntry(logEntry);
        // Replaces the base error text with the required-info message as rendered for a log.
        logEntry.setErrorText(getMessage().toString(OutputContextType.LOG));
    }

}
