package dtv.tenderauth.impl.eftlink;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractAuthRequest;
import dtv.util.config.ConfigUtils;
import dtv.util.temp.InjectionHammer;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import javax.inject.Inject;

/**
 * Represents an EFT Link request.
 */
public class EftLinkRequest extends AbstractAuthRequest implements ITenderAuthRequest {

    private static final String MESSAGE_PREFIX = "RESULT_CODE_";
    public static final String PROP_CUSTOMER_NOT_PRESENT = "CustomerNotPresent";
    public static final String PROP_PED_ID = "PedId";

    private final TenderUsageCodeType _tenderUsageCode;
    private Tender _tender;
    private String _terminalId;
    private String _authRequestType;
    private String _authRequestSubType;
    /**
     * Both flags stay false unless set through setParameter or setDisableCashback.
     */
    private boolean _customerNotPresent = false;
    private boolean _disableCashback = false;
    private String _pedId = null;

    @Inject
    private TenderHelper _tenderHelper;

    /**
     * Constructor that does not specify tender usage code.
     */
    public EftLinkRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem) {
        // Passes a null tender usage code.
        this(argType, argLineItem, null);
    }

    /**
     * Constructor.
     *
     * @param argType                     the auth request type
     * @param argLineItem                 the tender line item
     * @param argTenderUsageCode the tender usage code (nullable)
     */
    public EftLinkRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem,
            TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLineItem);
        // Injection has to run before the tender lookup below, because that lookup uses
        // _tenderHelper, which is only filled in here.
        InjectionHammer.forceAtInjectProcessing(this);
        _tenderUsageCode = argTenderUsageCode;

        // Only tender line items get a tender looked up; any other line item, or a null one,
        // leaves it null until setTender is called.
        _tender = argLineItem instanceof ITenderLineItem ?
                _tenderHelper.getTenderByLine((ITenderLineItem) argLineItem, argLineItem.getWorkstationId(),
                        EftLinkRequest.class.getSimpleName()) : null;

        // set default terminal id from the workstation
        _terminalId = argLineItem == null ? null : Long.toString(argLineItem.getWorkstationId());
    }

    /**
     * Retrieves the current auth request sub type
     *
     */
    public String getAuthRequestSubType() {
        return _authRequestSubType;
    }

    /**
     * Retrieves the current auth request type
     *
     */
    public String getAuthRequestType() {
        return _authRequestType;
    }

    /**
     * Returns true if CashBack is to be disabled.
     *
     */
    public boolean getDisableCashback() {
        return this._disableCashback;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getMessageKeys(IAuthResponse argResponse) {
        // Builds a single key from the response code, so code "05" gives "RESULT_CODE_05", and a
        // null code gives "RESULT_CODE_null".
        return new String[] { MESSAGE_PREFIX + argResponse.getResponseCode() };
    }

    /**
     * Retrieves the pedId used
     *
     */
    public String getPedId() {
        return _pedId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Tender getTender() {
        return _tender;
    }

    /**
     * Returns the tender description. If a tender is configured for the line item, this will return the tender
     * description.
     * <p>
     * If there is no tender configured this will attempt to use the line item's item description, for example
     * for a customer payment.
     * <p>
     * When all fails this will return an empty string.
     *
     */
    public String getTenderDescription() {
        // A configured tender always wins over the line item's own description.
        if (_tender != null) {
            return _tender.getDescription();
        } else if (getLineItem() instanceof ISaleReturnLineItem) {
            // assuming a customer payment
            return ((ISaleReturnLineItem) getLineItem()).getItemDescription();
        } else {
            // Returns an empty string rather than null, so callers can use the result without a
            // null check.
            return "";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TenderUsageCodeType getTenderUsageCode() {
        return _tenderUsageCode;
    }

    /**
     * Retrieves the terminal id the request is to be sent to.
     */
    public String getTerminalId() {
        return _terminalId;
    }

    /**
     * Returns true if the generated auth request is for customer not present transactions. False otherwise.
     *
     */
    public boolean isCustomerNotPresent() {
        return _customerNotPresent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addingResponse(IAuthResponse argResponse) {
    }

    /**
     * Assigns the auth request sub type
     *
     * @param subType The name of the subtype to use
     */
    public void setAuthRequestSubType(String subType) {
        this._authRequestSubType = subType;
    }

    /**
     * Assigns whether CashBack is to be disabled
     *
     */
    public void setDisableCashback(boolean argDisableCashback) {
        this._disableCashback = argDisableCashback;
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * Overrides parent method to recognize the additional properties RequestType, RequestSubType, CancelAllowed,
     * DisableCashback, CustomerNotPresent and PedId, converting true/false arguments into booleans.
     */
    @Override
    public void setParameter(String argName, Object argValue) {
        // Names are matched exactly and case-sensitively, and anything not listed here goes to the
        // parent. RequestType, RequestSubType and PedId call toString on the value, so a null
        // value throws for them.
        if ("RequestType".equals(argName)) {
            _authRequestType = argValue.toString();
        } else if ("RequestSubType".equals(argName)) {
            _authRequestSubType = argValue.toString();
        } else if ("CancelAllowed".equals(argName)) {
            // These three flags take their value from ConfigUtils.toBoolean, so config strings
            // such as "true" can be passed as well as Boolean objects.
            setCancelAllowed(ConfigUtils.toBoolean(argValue));
        } else if ("DisableCashback".equals(argName)) {
            setDisableCashback(ConfigUtils.toBoolean(argValue));
        } else if (PROP_CUSTOMER_NOT_PRESENT.equals(argName)) {
            _customerNotPresent = ConfigUtils.toBoolean(argValue);
        } else if (PROP_PED_ID.equals(argName)) {
            _pedId = argValue.toString();
        } else {
            super.setParameter(argName, argValue);
        }
    }

    /**
     * Assigns line item tender.
     *
     * @param argTender the tender
     */
    public void setTender(Tender argTender) {
        // Replaces the tender found in the constructor, or supplies one for line items that are
        // not tender lines.
        _tender = argTender;
    }

    /**
     * Assigns the terminal id the request transaction is to be sent to.
     */
    public void setTerminalId(String argTerminalId) {
        // Overrides the default taken from the line item's workstation id.
        _terminalId = argTerminalId;
    }
}
