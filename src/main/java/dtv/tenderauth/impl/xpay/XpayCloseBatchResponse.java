/*
 * Wraps the raw batch-close reply and reads its named fields through getResponseFieldValue, giving
 * settlement totals as BigDecimal and codes and texts as strings. The constructor sets the
 * non-authorization action group and offers continuing as the only failure action.
 * markAuthLogEntry packs several of these values into pipe-joined log fields. The action code is
 * read reflectively from the raw reply object.
 */
package dtv.tenderauth.impl.xpay;

import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.IAuthRequest;
import dtv.util.NumberUtils;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.xst.dao.ttr.ITenderAuthLog;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XpayCloseBatchResponse extends AbstractXpayAuthResponse {
    private static final Logger logger_ = LogManager.getLogger(XpayCloseBatchResponse.class);

    public XpayCloseBatchResponse(Object argResponse, IAuthRequest argOriginalRequest) {
        super(argResponse, argOriginalRequest);
        
        setDataActionGroup(DataActionGroupKey.createForName("NON_AUTH_COMMAND"));
        // CONTINUE is the only action offered when the command fails.
        setAvailableActions(new AuthFailedActionType[] {AuthFailedActionType.CONTINUE});
    }

    /**
     * A missing field gives null. Otherwise the text is parsed with the US locale, so "1234.50"
     * becomes 1234.50.
     */
    public BigDecimal getBatchBalance() {
        return toBigDecimal(getResponseFieldValue("settlementBatchBalance"));
    }

    public BigDecimal getBatchCount() {
        return toBigDecimal(getResponseFieldValue("settlementBatchCount"));
    }

    @Override
    public String getErrorText()
    {
        String errorText = getResponseFieldValue("errorText"); 
        // A null or empty errorText falls back to responseText.
        if (StringUtils.isEmpty(errorText)) {
            errorText = getResponseFieldValue("responseText"); 
        }
        return errorText;
    }    
    
    @Override
    public String getResponseCode() {
        return getResponseFieldValue("responseCode");
    }

    public BigDecimal getTotalCreditAmount() {
        return toBigDecimal(getResponseFieldValue("settlementTotalCreditAmount"));
    }

    public BigDecimal getTotalCreditReturnAmt() {
        return toBigDecimal(getResponseFieldValue("settlementTotalCreditReturnAmt"));
    }

    public BigDecimal getTotalCreditReturnTrans() {
        return toBigDecimal(getResponseFieldValue("settlementTotalCreditReturnTrans"));
    }

    public BigDecimal getTotalCreditTrans() {
        return toBigDecimal(getResponseFieldValue("settlementTotalCreditTrans"));
    }

    public BigDecimal getTotalDebitEbtPurchaseAmount() {
        return toBigDecimal(getResponseFieldValue("settlementTotalDebitEbtPurchaseAmount"));
    }

    public BigDecimal getTotalDebitEbtPurchaseTrans() {
        return toBigDecimal(getResponseFieldValue("settlementTotalDebitEbtPurchaseTrans"));
    }

    public BigDecimal getTotalDebitEbtReturnAmount() {
        return toBigDecimal(getResponseFieldValue("settlementTotalDebitEbtReturnAmount"));
    }

    public BigDecimal getTotalDebitEbtReturnTrans() {
        return toBigDecimal(getResponseFieldValue("settlementTotalDebitEbtReturnTrans"));
    }

    @Override
    public void markAuthLogEntry(ITenderAuthLog logEntry) {
        super.markAuthLogEntry(logEntry);
        // Action code 0 with responseCode "A" gives "0|A".
        logEntry.setResponseCode(getActionCode() + "|" + getResponseFieldValue("responseCode"));
        // A missing count and balance give "null|null", because string concatenation turns null
        // into "null".
        logEntry.setReferenceNumber(getBatchCount() + "|" + getBatchBalance());
        logEntry.setErrorCode(getErrorCode());
        // When errorText is present it appears on both sides, as in "E1|E1". When it is null,
        // getErrorText falls back to responseText, so "OK" gives "OK|null".
        logEntry.setErrorText(getErrorText() + "|" + getResponseFieldValue("errorText"));
        logEntry.setApprovalCode(getResponseFieldValue("responseCode"));
        
    }    


    @Override
    protected int getActionCodeImpl() {

        // The field is looked up case-insensitively on the raw reply's class. Any exception while
        // reading or unboxing it is logged and mapped to CALL_XPAY_SUPPORT.
        Field f = ObjectUtils.getDeclaredFieldIgnoreCase(getResponseObject().getClass(), "actionCode");
        try {
            return ((Integer) f.get(getResponseObject())).intValue();
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION getting actionCode", ex);
            return CALL_XPAY_SUPPORT;
        }
    }    
    
    private BigDecimal toBigDecimal(String s) {
        // Null passes through, so the transaction handler can skip absent totals.
        if (s == null) {
            return null;
        } else {
            return NumberUtils.toBigDecimal(s, Locale.US);
        }
    }
}
