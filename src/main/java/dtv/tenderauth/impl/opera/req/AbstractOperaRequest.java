package dtv.tenderauth.impl.opera.req;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractAuthRequest;
import dtv.tenderauth.impl.opera.IOperaRequest;
import dtv.util.DateUtils;
import dtv.util.ThreadSafeFormat;
import dtv.util.sequence.SequenceFactory;
import dtv.util.temp.InjectionHammer;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;
import dtv.xst.dao.ttr.TenderAuthLogId;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Format;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The <code>AbstractOperaRequest</code> is a base model for Oracle Opera
 * requests.
 * 
 */
public abstract class AbstractOperaRequest extends AbstractAuthRequest implements IOperaRequest,
        ITenderAuthRequest {

    // Formatter/Parser for the date to send
    private static final Format dateFormat_ = ThreadSafeFormat.getDateInstance("yyMMdd");
    // Formatter/Parser for the time to send.
    private static final Format timeFormat_ = ThreadSafeFormat.getDateInstance("HHmmss");
    private final Map<String, Object> map_;
    private Tender tender_;
    private final TenderUsageCodeType tenderUsageCode_;
    private final String terminalId_;
    private final String storeId_;

    @Inject
    private TenderHelper _tenderHelper;

    /**
     * Constructor
     * 
     * @param argType the type of the request.
     * @param argLine the tender line item to authorize. Cannot be {@code null}.
     * @param argTenderUsageCode the {@code TenderUsageCodeType} associated with the authorize.
     */
    protected AbstractOperaRequest(AuthRequestType argType, IAuthorizableLineItem argLine,
                                   TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLine);
        map_ = new HashMap<String, Object>();
        InjectionHammer.forceAtInjectProcessing(this);
        tender_ = getTender(argLine);
        tenderUsageCode_ = argTenderUsageCode;
        storeId_ = getStoreNumberString(argLine);
        terminalId_ = getTerminalIdString(argLine);
        // add in the commonly used fields
        setParameter("SalesOutlet", storeId_);
        setParameter("WSNum", terminalId_);
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, Object> getRequestMap() {
        return map_;
    }

    /** {@inheritDoc} */
    @Override
    public final Tender getTender() {
        return tender_;
    }

    /** {@inheritDoc} */
    @Override
    public String getTenderDescription() {
        return getTender().getDescription();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TenderUsageCodeType getTenderUsageCode() {
        return tenderUsageCode_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepRequest() {
        Date now = DateUtils.getNewDate();
        String seq = SequenceFactory.getNextStringValue("OPERA_POSTNUM");
        setParameter("PostNum", seq);
        setParameter("Date", dateFormat_.format(now));
        setParameter("Time", timeFormat_.format(now));
        setParameter("MessageSequence", String.valueOf(
            SequenceFactory.getNextLongValue("AUTH")));
        super.prepRequest();
    }

    /** {@inheritDoc} */
    @Override
    public void setParameter(String argName, Object argValue) {
        if (argValue == null) {
            map_.remove(argName);
        } else {
            map_.put(argName, argValue);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void addingResponse(IAuthResponse argResponse) {
        createNPersistLogEntry(argResponse);
    }

    /**
     * Gets the {@code Tender} associated with the tender line item processed as part of this
     * request.
     * 
     * @param argLine tender line item to lookup the Tender for.
     * @return the {@code Tender} server object; could be {@code null} if the item line is not a
     *         tender line item
     */
    protected Tender getTender(IAuthorizableLineItem argLine) {
        if (argLine instanceof ITenderLineItem) {
            return _tenderHelper.getTenderByLine((ITenderLineItem)argLine,
                argLine.getWorkstationId(), "AbstractOperaRequest");
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected final TenderAuthLogId makeLogEntryId(IAuthorizableLineItem tenderLine) {
        TenderAuthLogId id = new TenderAuthLogId();
        id.setOrganizationId(tenderLine.getOrganizationId());
        id.setRetailLocationId(tenderLine.getRetailLocationId());
        id.setWorkstationId(tenderLine.getWorkstationId());
        id.setBusinessDate(tenderLine.getBusinessDate());
        id.setTransactionSequence(tenderLine.getTransactionSequence());
        id.setRetailTransactionLineItemSequence(tenderLine.getRetailTransactionLineItemSequence());
        id.setAttemptSequence(Integer.valueOf(getRequestMap().get("MessageSequence").toString()));
        return id;
    }

    @Override
    public void setGuestListNumber(String argGuestListNumber) {
        setParameter("PostListItemNum", argGuestListNumber);
    }

    @Override
    public void setSearchPostInformation(String argPostInformation) {
        setParameter("PostInformation", argPostInformation);
    }

    /**
     * Formats an amount as Opera expects it: in the currency's minor units (cents), without a decimal point.
     * 
     * @param argAmount the amount, possibly negative
     * @return the amount times 100, rounded half up, e.g. "-1234" for -12.34
     */
    protected String getScaledAmountString(BigDecimal argAmount) {
        return argAmount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Sets the Tender for this request
     * 
     * @param argTender the Tender server object to set
     */
    protected void setTender(Tender argTender) {
        tender_ = argTender;
    }
}
