/*
 * Builds a credit-card authorization request for the Xpay host from a credit/debit tender line.
 * The constructor fills the inherited parameter map with the expiry date, CID, swipe flag and PIN
 * pad and RFID reader flags. It then adds processor-specific fields, chosen by the suffix of the
 * tender's auth method code. Card number and track data stay out of the map until
 * loadSensitiveData is called, and unloadSensitiveData clears them again. When a CID is entered
 * again, processReenteredCid stores it on the line, resets the CID parameter and resets the host
 * list.
 */
package dtv.tenderauth.impl.xpay;

import dtv.hardware.IHardwareMgr;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.ICreditAuthRequest;
import dtv.util.StringUtils;
import dtv.util.crypto.EncString;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.math.BigDecimal;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This represents an authorization request for a credit card tender.
 * 
 */
public class XpayCreditAuthRequest extends AbstractXpayAuthRequest implements ICreditAuthRequest {

    /**
     * Suffixes matched against the tender's auth method code to choose which processor-specific
     * fields the request carries.
     */
    private static final String PAYMENTECH = "PAYMENTECH";
    private static final String FDMS = "FDMS";

    private static final Logger logger_ = LogManager.getLogger(XpayCreditAuthRequest.class);

    /**
     * Tender looked up from the line during construction; when it is null, no processor-specific
     * fields are added.
     */
    private final ITender tender_;

    /**
     * Field-injected hardware manager, read only by the PIN pad and RFID reader checks.
     */
    @Inject
    private IHardwareMgr _hardwareMgr;

    /**
     * Constructor for void requests.
     * 
     * @param argType authorization type; must be a void type
     * @param argTenderLine tender line item
     */
    public XpayCreditAuthRequest(AuthRequestType argType, IAuthorizableLineItem argTenderLine) {
        // The full constructor must run first because this(...) has to be the first statement, so
        // every parameter is built with usage code VOID before the type check. Any type other than
        // the two void types then throws.
        this(argType, argTenderLine, TenderUsageCodeType.VOID);
        if (argType != AuthRequestType.VOID_REFUND_TENDER
            && argType != AuthRequestType.VOID_TENDER) {
            throw new IllegalArgumentException("void assumption failed");
        }
    }

    /**
     * Constructor.
     * 
     * @param argType authorization type
     * @param argTenderLine tender line item
     * @param argTenderUsageCode the tender usage code
     */
    public XpayCreditAuthRequest(AuthRequestType argType, IAuthorizableLineItem argTenderLine,
                                 TenderUsageCodeType argTenderUsageCode) {
        super(argType, argTenderLine, argTenderUsageCode);

        // This cast is not checked, so a line that is not an ICreditDebitTenderLineItem fails here
        // with ClassCastException.
        ICreditDebitTenderLineItem creditLine = (ICreditDebitTenderLineItem)argTenderLine;
        setParameter("expiredDate", creditLine.getExpirationDateString());

        // Counts as the first CID entry, because setVerificationField increments the entry count
        // on every call.
        setVerificationField(argTenderLine);

        setCardSwipedFlag(argTenderLine);
        // Sends Y or N; a hardware query that throws is treated as absent and gives N.
        setParameter("acceptPinFlag", isPinPadPresent() ? "Y" : "N");
        setParameter("acceptRfidFlag", isRfidReaderPresent() ? "Y" : "N");

        tender_ = getTender(argTenderLine);
        if (tender_ != null) {
            // Partial-credit override for a void on a PAYMENTECH-suffixed method whose line has a
            // PartialCreditRequestAmount property. The absolute value replaces the inherited
            // amount in both the amount and the formatted parameter, e.g. -12.50 becomes 12.50.
            if (argType == AuthRequestType.VOID_TENDER
                    && tender_.getOptions().getAuthMethodCode().endsWith(PAYMENTECH)
                    && argTenderLine.getProperty("PartialCreditRequestAmount") != null) {
                BigDecimal amt = argTenderLine.getDecimalProperty(
                        "PartialCreditRequestAmount");
                setAmount(amt.abs());
                setParameter("amount", moneyFormat_.format(amt.abs()));
            }
            // For voids, refunds, capture voids and refund voids on an FDMS-suffixed method,
            // fields recorded from the original transaction are copied from the line into the
            // request.
            if ((argType == AuthRequestType.VOID_TENDER
                    || argType == AuthRequestType.REFUND_TENDER
                    || argType == AuthRequestType.CAPTURE_VOID_TENDER
                    || argType == AuthRequestType.VOID_REFUND_TENDER)
                    && tender_.getOptions().getAuthMethodCode().endsWith(FDMS)) {
                String origLocalDateTime = creditLine.getOrigLocalDateTime();
                // Each field is sent only when StringUtils.isEmpty reports a value, so blank
                // fields leave their parameter unset.
                if (!StringUtils.isEmpty(origLocalDateTime)) {
                    setParameter("origLocalDateTime", origLocalDateTime);
                }
                String origTransmissionDateTime = creditLine.getOrigTransmissionDateTime();
                if (!StringUtils.isEmpty(origTransmissionDateTime)) {
                    setParameter("origTransmissionDateTime", origTransmissionDateTime);
                }
                String origSTAN = creditLine.getOrigSTAN();
                if (!StringUtils.isEmpty(origSTAN)) {
                    setParameter("origSTAN", origSTAN);
                }
                // The line's adjudication code and authorization code are sent under the
                // origResponseCode and origAuthId names.
                String origResponseCode = creditLine.getAdjudicationCode();
                if (!StringUtils.isEmpty(origResponseCode)) {
                    setParameter("origResponseCode", origResponseCode);
                }
                String origAuthId = creditLine.getAuthorizationCode();
                if (!StringUtils.isEmpty(origAuthId)) {
                    setParameter("origAuthId", origAuthId);
                }
                String transactionIdentifier = creditLine.getTransactionIdentifier();
                if (!StringUtils.isEmpty(transactionIdentifier)) {
                    setParameter("transactionIdentifier", transactionIdentifier);
                }
                String posEntryModeChange = creditLine.getPosEntryModeChange();
                if (!StringUtils.isEmpty(posEntryModeChange)) {
                    setParameter("posEntryModeChange", posEntryModeChange);
                }
                String posEntryMode = creditLine.getPosEntryMode();
                if (!StringUtils.isEmpty(posEntryMode)) {
                    setParameter("posEntryMode", posEntryMode);
                }
                String processingCode = creditLine.getProcessingCode();
                if (!StringUtils.isEmpty(processingCode)) {
                    setParameter("processingCode", processingCode);
                }
                String posAddlData = creditLine.getPosAdditionalData();
                if (!StringUtils.isEmpty(posAddlData)) {
                    setParameter("posAdditionalData", posAddlData);
                }
                String netResultInd = creditLine.getNetworkResultIndicator();
                if (!StringUtils.isEmpty(netResultInd)) {
                    setParameter("networkResultIndicator", netResultInd);
                }
                // These four values come from generic string properties on the line rather than
                // typed getters, so the property keys must match the names under which they were
                // stored.
                String discRespCode = creditLine.getStringProperty(
                        "DiscoverResponseCode");
                if (!StringUtils.isEmpty(discRespCode)) {
                    setParameter("discoverResponseCode", discRespCode);
                }
                String transactionQualifier = creditLine.getStringProperty(
                        "TransactionQualifer");
                if (!StringUtils.isEmpty(transactionQualifier)) {
                    setParameter("transactionQualifier", transactionQualifier);
                }
                String aciResponse = creditLine.getStringProperty(
                        "ReturnedACI");
                if (!StringUtils.isEmpty(aciResponse)) {
                    setParameter("returnedACI", aciResponse);
                }
                String sourceReasonCode = creditLine.getStringProperty(
                        "SourceReasonCode");
                if (!StringUtils.isEmpty(sourceReasonCode)) {
                    setParameter("sourceReasonCode", sourceReasonCode);
                }
                String merchantCatCode = creditLine.getMerchantCategoryCode();
                if (!StringUtils.isEmpty(merchantCatCode)) {
                    setParameter("merchantCategoryCode", merchantCatCode);
                }
            }
        }
    }

    /**
     * Loads sensitive credit card data into the request payload.
     * 
     */
    @Override
    public void loadSensitiveData() {
        // Guarded by instanceof, so a line that is not a credit/debit line adds nothing.
        if (getLineItem() instanceof ICreditDebitTenderLineItem) {
            ICreditDebitTenderLineItem creditLineItem = (ICreditDebitTenderLineItem)getLineItem();
            setParameter("accountNumber", creditLineItem.getAccountNumber());
            setParameter("track1Data", creditLineItem.getTrack1());
            setParameter("track2Data", creditLineItem.getTrack2());
        }
    }

    /**
     * Stores the new CID on the line, then sets the CID parameter again, which raises the entry
     * count once more. Last, it resets the inherited host list.
     */
    @Override
    public void processReenteredCid(EncString argCid) {
        ICreditDebitTenderLineItem creditLine = (ICreditDebitTenderLineItem)getLineItem();
        creditLine.setCid(argCid);
        setVerificationField(creditLine);
        getHostList().reset();
    }

    /**
     * Removes sensitive credit card data from the request payload.
     * 
     */
    @Override
    public void unloadSensitiveData() {
        // Clears the same three parameters that loadSensitiveData sets by setting each of them to
        // null.
        setParameter("accountNumber", null);
        setParameter("track1Data", null);
        setParameter("track2Data", null);
    }

    @Override
    protected boolean doesSwipeDataExist() {
        // Returns false only when both track 1 and track 2 are empty according to
        // EncString.isEmpty; either track alone is enough for true.
        ICreditDebitTenderLineItem ccLine = (ICreditDebitTenderLineItem)getLineItem();
        if (EncString.isEmpty(ccLine.getTrack1()) && EncString.isEmpty(ccLine.getTrack2())) {
            return false;
        }
        return true;
    }

    @Override
    protected void setVerificationField(IAuthorizableLineItem argLineItem) {
        // The entry count rises even when the CID is empty. An empty CID also leaves any earlier
        // CID parameter unchanged.
        incrementCidEntryCount();

        ICreditDebitTenderLineItem ccLine = (ICreditDebitTenderLineItem)argLineItem;
        String cid = ccLine.getCid();
        if (!StringUtils.isEmpty(cid)) {
            setParameter("CID", cid);
        }
    }

    /**
     * Any exception from the hardware manager is logged and reported as no PIN pad.
     */
    private boolean isPinPadPresent() {
        try {
            return _hardwareMgr.getPinPad().isPresent();
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            return false;
        }
    }

    /**
     * Any exception is logged and reported as no RFID credit reader.
     */
    private boolean isRfidReaderPresent() {
        try {
            return _hardwareMgr.isRfidCreditReaderPresent();
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            return false;
        }
    }
}
