/*
 * Wraps a host reply to a credit authorization request and exposes its named fields through
 * accessors that read through the inherited getResponseFieldValue. The customer name comes instead
 * from the original request's line item. markAuthLogEntry writes that name to the auth log after
 * the inherited marking. getLocalDateTime joins separate date and time fields. isReenteringCID
 * reports whether a failed reply can be retried with a new CID.
 */
package dtv.tenderauth.impl.xpay;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.ICreditAuthResponse;
import dtv.util.DateUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.ITenderAuthLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a response for a credit card tender, post-dispatch from the host.
 * 
 */
public class XpayCreditAuthResponse extends AbstractXpayAuthResponse implements ICreditAuthResponse {

    private static final Logger logger_ = LogManager.getLogger(XpayCreditAuthResponse.class);

    public XpayCreditAuthResponse(Object argResponse, IAuthRequest argOriginalRequest) {
        super(argResponse, argOriginalRequest);
    }

    public String getActionCodeString() {
        // Decimal text of the inherited action code, e.g. 5 gives "5".
        return Integer.toString(getActionCodeImpl());
    }

    public String getApprovalFlag() {
        return getResponseFieldValue("approvalFlag");
    }

    public String getAuthorizationSourceCode() {
        return getResponseFieldValue("authorizationSourceCode");
    }

    public String getCardLevelIndicator() {
        return getResponseFieldValue("CardLevelIndicator");
    }

    public String getCustomerName() {
        // Read from the request's line item, not from the host reply; null when that line is not a
        // credit/debit tender line.
        IAuthorizableLineItem line = getRequest().getLineItem();
        if (line instanceof ICreditDebitTenderLineItem) {
            return ((ICreditDebitTenderLineItem)line).getCustomerName();
        } else {
            return null;
        }
    }

    public String getCVCErrorCode() {
        return getResponseFieldValue("cvcErrorCode");
    }

    public String getDiscoverResponseCode() {
        return getResponseFieldValue("discoverResponseCode");
    }

    public Date getLocalDateTime() {
        // The date and the time are parsed separately, as MMddyy and HHmmss, and joined with
        // DateUtils.add. If either one fails to parse, the result is null rather than a partial
        // value.
        Date localDate = parse(getResponseFieldValue("transactionDate"), "MMddyy");
        Date localTime = parse(getResponseFieldValue("transactionTime"), "HHmmss");
        if (localDate != null && localTime != null) {
            return DateUtils.add(localDate, localTime);
        } else {
            return null;
        }
    }

    public String getMarketDataId() {
        return getResponseFieldValue("marketDataID");
    }

    public String getMerchantCategoryCode() {
        return getResponseFieldValue("merchantCategoryCode");
    }

    public String getNetworkResultIndicator() {
        return getResponseFieldValue("networkResultIndicator");
    }

    public String getOrigLocalDateTime() {
        return getResponseFieldValue("origLocalDateTime");
    }

    public String getOrigSTAN() {
        return getResponseFieldValue("origSTAN");
    }

    public String getOrigTransmissionDateTime() {
        return getResponseFieldValue("origTransmissionDateTime");
    }

    public String getPOSAdditionalData() {
        return getResponseFieldValue("additionalPOSData");
    }

    @Override
    public String getPosDataCode() {
        return getResponseFieldValue("posDataCode");
    }

    public String getPOSEntryMode() {
        return getResponseFieldValue("posEntryMode");
    }

    public String getPOSEntryModeChange() {
        return getResponseFieldValue("posEntryModeChange");
    }

    public String getProcessingCode() {
        return getResponseFieldValue("processingCode");
    }

    @Override
    public String getPs2000() {
        return getResponseFieldValue("PS2000Data");
    }

    public String getResponseText() {
        return getResponseFieldValue("responseText");
    }
    
    public String getReturnedACI() {
        return getResponseFieldValue("returnedACI");
    }

    public String getSourceReasonCode() {
        return getResponseFieldValue("sourceReasonCode");
    }

    public String getTransactionIdentifier() {
        return getResponseFieldValue("transactionIdentifier");
    }

    public String getTransactionQualifier() {
        return getResponseFieldValue("transactionQualifier");
    }

    public String getValidationCode() {
        return getResponseFieldValue("validationCode");
    }

    @Override
    public boolean isReenteringCID() {
        // True only for a failed reply whose CIDResultCode is N in either case and whose request
        // still allows a CID retry. A null code gives false because the literal is the receiver of
        // equalsIgnoreCase.
        String cidResultCode = getResponseFieldValue("CIDResultCode");
        if (!isSuccess() && "N".equalsIgnoreCase(cidResultCode) && getRequest().isCidRetryAllowed()) {
            return true;
        }
        return false;
    }

    @Override
    public void markAuthLogEntry(ITenderAuthLog logEntry) {
        // The inherited marking runs first, then the customer name from the request's line item is
        // added.
        super.markAuthLogEntry(logEntry);
        logEntry.setCustomerName(getCustomerName());
    }

    private Date parse(String argDateString, String argFormat) {
        try {
            // A new SimpleDateFormat on each call means no formatter state is shared between
            // threads. Any exception, including one from a null input, is swallowed, logged only
            // at debug level, and gives null.
            return new SimpleDateFormat(argFormat).parse(argDateString);
        } catch (Exception ex) {
            if (logger_.isDebugEnabled()) {
                logger_.debug("parseDate exception for argDateString: '" + argDateString + "'", ex);
            }
            return null;
        }
    }

}
