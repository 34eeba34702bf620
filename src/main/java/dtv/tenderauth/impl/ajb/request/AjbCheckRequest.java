package dtv.tenderauth.impl.ajb.request;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.response.AjbCheckResponse;
import dtv.util.ThreadSafeFormat;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICheckTenderLineItem;
import dtv.xst.dao.ttr.IIdentityVerification;

import java.text.Format;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Class for building and formatting request payload for AJB Check request.
 *
 */
public class AjbCheckRequest
    extends AbstractAjbAuthRequest {
    /** Field number: keyed MICR data (bank id and account number) */
    protected static final int MICR_KEYED = 13;
    /** Field number: Check number */
    protected static final int CHECK_NBR = 14;
    /** Field number: Raw MICR data */
    protected static final int MICR_TOAD = 15;
    /** Field number: DL issuing authority coordinate */
    protected static final int DL_STATE = 28;
    /** Field number: DL number coordinate */
    protected static final int DL_NUMBER = 29;
    /** Field number: Date of birth coordinate */
    protected static final int DOB = 30;
    /**
     * Static and shared by every request, so it must tolerate concurrent use, which a plain
     * SimpleDateFormat does not. It produces eight digits, year first.
     */
    private static final Format dobFormat_ = ThreadSafeFormat.getDateInstance("yyyyMMdd");
    private static final FormattableFactory ff_ = FormattableFactory.getInstance();
    /**
     * Empty until the "stateCodeMap" parameter arrives, so authorities copied in the constructor
     * go out unchanged.
     */
    private Map<String, Object> stateCodeMap_ = Collections.emptyMap();

    /**
     * Constructor for a check request.
     *
     * @param argType the request type
     * @param argLine the tendering line item.
     * @param argTenderUsageCode the tender usage code
     */
    public AjbCheckRequest(AuthRequestType argType, IAuthorizableLineItem argLine,
        TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLine, argTenderUsageCode, "100", "Check");
        ICheckTenderLineItem line = (ICheckTenderLineItem) argLine;
        // keyed checks send bank id and account number, scanned checks the raw MICR data
        if (isKeyed(line.getEntryMethodCode())) {
            // Raw MICR is sent empty for keyed checks. The keyed value is the bank id and account
            // number joined by one space.
            setField(MICR_TOAD, "");
            String micrData = line.getBankId() + " " +
                line.getCheckAccountNumber();
            setField(MICR_KEYED, micrData);
        } else {
            setField(MICR_TOAD, line.getMicrData());
        }
        setField(CHECK_NBR, line.getCheckSequenceNumber());
        copyIdInformation(line);
        // DOB is only set when a birth date is present; otherwise the field is left untouched.
        if (line.getCustomerBirthDate() != null) {
            setField(DOB, dobFormat_.format(line.getCustomerBirthDate()));
        }
    }

    /**
     * Get the response of a check authorization.
     */
    @Override
    public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
        return new AjbCheckResponse(this, argFields, argAuthCode);
    }

    /**
     * Handles "stateCodeMap" (map of issuing authority codes) and "MICRFormat"
     * ("TAC" builds {@link #MICR_TOAD} from bank id, account and check number;
     * "RAW" leaves the MICR data unchanged); other parameters go to the superclass.
     */
    @Override
    public void setParameter(String argName, Object argValue) {
        if (argValue instanceof Map && "stateCodeMap".equalsIgnoreCase(argName)) {
            stateCodeMap_ = (Map) argValue;
            // The ID was copied before the map was known, so the value already in the field is
            // mapped now. Setting the map a second time maps an already mapped value.
            setField(DL_STATE, formatIssuingAuthority(getField(DL_STATE)));
        } else if ("MICRFormat".equals(argName) && argValue instanceof String) {
            // This name is matched case-sensitively, unlike "stateCodeMap". Bank id 0123, account
            // 456 and check 789 give "T0123A456C789". Without a check number, "TAC" falls through
            // to the superclass like any other value.
            if ("TAC".equals(argValue) &&
                getField(CHECK_NBR) != null) {
                ICheckTenderLineItem li = (ICheckTenderLineItem) getLineItem();
                setField(MICR_TOAD, "T" + li.getBankId() + "A" + li.getCheckAccountNumber() + "C" + li.getCheckSequenceNumber());
            } else if (!"RAW".equals(argValue)) {
                super.setParameter(argName, argValue);
            }

        } else {
            super.setParameter(argName, argValue);
        }
    }

    /**
     * Maps the issuing authority through the state code map, if it has an entry for it.
     */
    protected String formatIssuingAuthority(String argAuthority) {
        // containsKey separates a key mapped to null, which returns null, from an absent key,
        // which keeps the authority as it is.
        if (stateCodeMap_.containsKey(argAuthority)) {
            Object o = stateCodeMap_.get(argAuthority);
            return o == null ? null : o.toString();
        }
        return argAuthority;
    }

    @Override
    protected IFormattable getSendingMessage() {
        return ff_.getTranslatable("_ajbCommunicatorAuthorizing");
    }

    /**
     * This method copies the first identity verification to the request.
     *
     * @param argLine - The Tender Line Item
     */
    private void copyIdInformation(ICheckTenderLineItem argLine) {
        List<? extends IIdentityVerification> idList = argLine.getIdentityVerifications();
        // Only the first verification is used; a null or empty list leaves both ID fields unset.
        if (idList != null && !idList.isEmpty()) {
            IIdentityVerification element = idList.get(0);
            setField(DL_STATE, formatIssuingAuthority(element.getIssuingAuthority()));
            setField(DL_NUMBER, element.getIdNumber());
        }
    }
}
