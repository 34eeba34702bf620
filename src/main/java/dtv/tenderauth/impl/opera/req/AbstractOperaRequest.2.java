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
public abstract class AbstractOperaRequest extends AbstractAuthRequest implements
        IOperaRequest, ITenderAuthRequest {
    private final Map<String, Object> map_ = new HashMap<String, Object>();
    private Tender tender_;
    private final TenderUsageCodeType tenderUsageCode_;
    private final String terminalId_;
    private final String storeId_;

    private static final Format dateFormat_ = ThreadSafeFormat.getDateInstance("yyMMdd");

    @Inject        
    private TenderHelper _tenderHelper;
    /** a simple time format handler */
    private static final Format  timeFormat_ = ThreadSafeFormat.getDateInstance("HHmmss");

    /**
     * @param argType the request type
     * @param argLine the line item
     * @param argTenderUsageCode the tender usage code
     */
    protected AbstractOperaRequest(AuthRequestType argType, IAuthorizableLineItem argLine, TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLine);
        InjectionHammer.forceAtInjectProcessing(this);
        tender_ = getTender(argLine);
        tenderUsageCode_ = argTenderUsageCode;
        storeId_ = getStoreNumberString(argLine);
        terminalId_ = getTerminalIdString(argLine);
        
        // set the constant values for the request
        setParameter("SalesOutlet",  storeId_);
        setParameter("WSNum",  terminalId_);
    }

    @Override
    public Map<String, Object> getRequestMap() {
        return map_;
    }

    @Override
    public final Tender getTender() {
        return tender_;
    }

    public String getTenderDescription() {
        return getTender().getDescription();
    }

    @Override
    public TenderUsageCodeType getTenderUsageCode() {
        return tenderUsageCode_;
    }
    
    @Override
    public void prepRequest() {
        Date now = DateUtils.getNewDate();
        String seq = SequenceFactory.getNextStringValue("OPERA_POSTNUM");
        setParameter("PostNum",  seq);
        setParameter("Date",  dateFormat_.format(now));
        setParameter("Time",  timeFormat_.format(now));
        setParameter("MessageSequence", String.valueOf(SequenceFactory.getNextLongValue("AUTH")));
        super.prepRequest();
    }

    @Override
    public void setParameter(String argName, Object argValue) {
        if (argValue == null) {
            map_.remove(argName);            
        } else {
            map_.put(argName, argValue);
        }
    }
    
    /**
     * Convenience method for creating log entries
     * @see dtv.tenderauth.impl.AbstractAuthRequest#addingResponse(dtv.tenderauth.event.IAuthResponse)
     */
    @Override
    protected void addingResponse(IAuthResponse argResponse) {
        createNPersistLogEntry(argResponse); 
    }
    
    /**
     * Utility method to retrieve the <code>Tender</code> object if it exists
     * @param argLine line item
     * @return <code>Tender</code> if available, otherwise null
     */
    protected Tender getTender(IAuthorizableLineItem argLine) {
	    Tender result = null;
	    if (argLine instanceof ITenderLineItem) {
	        ITenderLineItem tenderLine = (ITenderLineItem) argLine;
	        result = _tenderHelper.getTenderByLine(tenderLine, argLine.getWorkstationId(), "AbstractOperaRequest");
	    }
		return result;
	}

    @Override
    protected final TenderAuthLogId makeLogEntryId(IAuthorizableLineItem tenderLine){
        TenderAuthLogId id = new TenderAuthLogId();
        id.setOrganizationId(tenderLine.getOrganizationId());
        id.setRetailLocationId(tenderLine.getRetailLocationId());
        id.setWorkstationId(tenderLine.getWorkstationId());
        id.setBusinessDate(tenderLine.getBusinessDate());
        id.setTransactionSequence(tenderLine.getTransactionSequence());
        id.setRetailTransactionLineItemSequence(
                tenderLine.getRetailTransactionLineItemSequence());
        id.setAttemptSequence(Integer.valueOf((getRequestMap().get("MessageSequence").toString())));
        return id;
    }

    /**
     * @param argTender the tender to set
     */
    protected void setTender(Tender argTender) {
        tender_ = argTender;
    }

}
