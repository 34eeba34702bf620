/*
 * Wraps a settlement response. Every instance gets the NON_AUTH_COMMAND action group and CONTINUE
 * as its only failure action, and success is set only when the approvalFlag field equals Y. Batch
 * count and balance are parsed from response fields, and markAuthLogEntry packs these and other
 * values into auth log columns joined by a vertical bar.
 */
package dtv.tenderauth.impl.xpay;

import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.IAuthRequest;
import dtv.util.NumberUtils;
import dtv.xst.dao.ttr.ITenderAuthLog;

import java.math.BigDecimal;
import java.util.Locale;

public class XpaySettlementResponse
    extends AbstractXpayAuthResponse {


    public XpaySettlementResponse(Object argResponse, IAuthRequest argOriginalRequest) {
        super(argResponse, argOriginalRequest);
        setDataActionGroup(DataActionGroupKey.createForName("NON_AUTH_COMMAND"));
        setAvailableActions(new AuthFailedActionType[] {AuthFailedActionType.CONTINUE});
        // Success is set only on an explicit Y; any other value, or no value, leaves setSuccess
        // uncalled here.
        if ("Y".equals(getResponseFieldValue("approvalFlag"))) { //$NON-NLS-1$
            setSuccess(true);
        }

    }

    /**
     * operated only for settlement
     * @return the batchBalance
     */
    public BigDecimal getBatchBalance() {
        return toBigDecimal(getResponseFieldValue("batchBalance"));
    }

    /**
     * operated only for settlement
     * @return the batchCount
     */
    public BigDecimal getBatchCount() {
        return toBigDecimal(getResponseFieldValue("batchCount"));
    }
    /**
     * used to mark the tender auth log entry for persistence
     * @param logEntry to be marked
     */
    @SuppressWarnings("deprecation")
    @Override
    public void markAuthLogEntry(ITenderAuthLog logEntry) {
        super.markAuthLogEntry(logEntry);
        logEntry.setResponseCode(getActionCode() + "|" + getResponseFieldValue("responseCode"));
        // Writes count and balance as count|balance. A missing field prints as the text null, for
        // example 12|345.67 or null|null.
        logEntry.setReferenceNumber(getBatchCount() + "|" + getBatchBalance());
        logEntry.setErrorCode(getErrorCode());
        logEntry.setErrorText(getErrorText() + "|" + getResponseFieldValue("errorText"));
        logEntry.setApprovalCode(getResponseFieldValue("responseCode")); //$NON-NLS-1$
    }

    /**
     * A missing field yields null instead of being parsed; present values are parsed with
     * Locale.US.
     */
    private BigDecimal toBigDecimal(String text) {
        if (text == null) {
            return null;
        }
        return NumberUtils.toBigDecimal(text, Locale.US);
    }


}
