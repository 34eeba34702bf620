package dtv.tenderauth.impl;

import dtv.data2.access.DataFactory;
import dtv.pos.iframework.security.StationState;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.HostList;
import dtv.tenderauth.IAuthInfo;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.event.IAuthResponseListener;
import dtv.tenderauth.event.IAuthStatus;
import dtv.tenderauth.event.IAuthStatusListener;
import dtv.tenderauth.impl.event.AuthSuccessResponse;
import dtv.util.sequence.SequenceFactory;
import dtv.util.temp.InjectionHammer;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ITenderAuthLog;
import dtv.xst.dao.ttr.TenderAuthLogId;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the authorization requests: the line item and request type, the responses received so far and the
 * listeners told of them.
 */
public abstract class AbstractAuthRequest
    implements IAuthRequest
{
    private static final Logger LOG = LogManager.getLogger(AbstractAuthRequest.class);

    private AuthRequestType requestType_;
    private IAuthorizableLineItem lineItem_;
    private BigDecimal amount_;
    private HostList hostList_;
    private int retryCount_ = 0;
    private IAuthInfo moreAuthInfo_;
    private boolean cancelAllowed_ = false;
    private int maximumCidRetries_ = 1;
    private int cidEntryCount_ = 0;
    private final List<IAuthResponse> responses_ = new ArrayList<>();
    private final List<IAuthResponseListener> responseListeners_ = new CopyOnWriteArrayList<>();
    private final List<IAuthStatusListener> statusListeners_ = new CopyOnWriteArrayList<>();

    protected AbstractAuthRequest()
    {}

    protected AbstractAuthRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem)
    {
        requestType_ = argType;
        lineItem_ = argLineItem;
        amount_ = (argLineItem == null) ? null : argLineItem.getAmount();
    }

    /**
     * @return the store number of the line, or of this register if there is no line
     */
    protected static String getStoreNumberString(IAuthorizableLineItem argLineItem)
    {
        return String.valueOf((argLineItem == null)
            ? InjectionHammer.getInstance(StationState.class).getRetailLocationId() : argLineItem.getRetailLocationId());
    }

    /**
     * @return the workstation number of the line, or of this register if there is no line
     */
    protected static String getTerminalIdString(IAuthorizableLineItem argLineItem)
    {
        return String.valueOf((argLineItem == null)
            ? InjectionHammer.getInstance(StationState.class).getWorkstationId() : argLineItem.getWorkstationId());
    }

    @Override
    public void addResponse(IAuthResponse argResponse)
    {
        addResponse(argResponse, true);
    }

    @Override
    public void addResponse(IAuthResponse argResponse, boolean argNotifyListeners)
    {
        synchronized (responses_) {
            responses_.add(argResponse);
        }
        addingResponse(argResponse);
        if (argNotifyListeners) {
            for (IAuthResponseListener l : responseListeners_) {
                l.responseOccurred(argResponse);
            }
        }
    }

    @Override
    public void addResponseListener(IAuthResponseListener argListener)
    {
        responseListeners_.add(argListener);
    }

    @Override
    public void addStatusListener(IAuthStatusListener argListener)
    {
        statusListeners_.add(argListener);
    }

    @Override
    public BigDecimal getAmount()
    {
        return amount_;
    }

    @Override
    public HostList getHostList()
    {
        return hostList_;
    }

    @Override
    public IAuthorizableLineItem getLineItem()
    {
        return lineItem_;
    }

    /**
     * @return the message keys of a response: the message id prefix followed by the response code
     */
    @Override
    public String[] getMessageKeys(IAuthResponse argResponse)
    {
        return new String[] {getMessageIdPrefix(argResponse) + argResponse.getResponseCode()};
    }

    @Override
    public IAuthInfo getMoreAuthInfo()
    {
        return moreAuthInfo_;
    }

    @Override
    public AuthRequestType getRequestType()
    {
        return requestType_;
    }

    @Override
    public IAuthResponse[] getResponses()
    {
        synchronized (responses_) {
            return responses_.isEmpty() ? null : responses_.toArray(new IAuthResponse[responses_.size()]);
        }
    }

    @Override
    public int getRetryCount()
    {
        return retryCount_;
    }

    /** @return a success response with the authorization and adjudication codes */
    @Override
    public IAuthResponse getSuccessfulManualAuthResponse(IAuthProcess argProcess, BigDecimal argAmount,
        String argAuthorizationCode, String argAdjudicationCode)
    {
        return new AuthSuccessResponse(argProcess, this, argAuthorizationCode, argAdjudicationCode);
    }

    @Override
    public boolean isCancelAllowed()
    {
        return cancelAllowed_;
    }

    /**
     * @return <code>true</code> while the card security code has been entered no more than
     *         <code>maximumCIDRetries</code> times after the first entry
     */
    @Override
    public boolean isCidRetryAllowed()
    {
        return cidEntryCount_ <= maximumCidRetries_;
    }

    @Override
    public void loadSensitiveData()
    {}

    @Override
    public void notifyStatusListeners(IAuthStatus argStatus)
    {
        for (IAuthStatusListener l : statusListeners_) {
            l.statusChanged(argStatus);
        }
    }

    @Override
    public void prepRequest()
    {}

    @Override
    public void removeResponseListener(IAuthResponseListener argListener)
    {
        responseListeners_.remove(argListener);
    }

    @Override
    public void removeStatusListener(IAuthStatusListener argListener)
    {
        statusListeners_.remove(argListener);
    }

    public void setAmount(BigDecimal argAmount)
    {
        amount_ = argAmount;
    }

    public void setCancelAllowed(boolean argCancelAllowed)
    {
        cancelAllowed_ = argCancelAllowed;
    }

    @Override
    public void setHostList(HostList argHostList)
    {
        hostList_ = argHostList;
    }

    @Override
    public void setMoreAuthInfo(IAuthInfo argInfo)
    {
        moreAuthInfo_ = argInfo;
    }

    /**
     * Takes "maximumCIDRetries"; subclasses take their own parameters.
     */
    @Override
    public void setParameter(String argName, Object argValue)
    {
        if ("maximumCIDRetries".equalsIgnoreCase(argName)) {
            maximumCidRetries_ = Integer.parseInt(argValue.toString().trim());
        }
        else {
            LOG.warn("unexpected parameter " + argName + " for " + getClass().getName());
        }
    }

    @Override
    public void setRetryCount(int argCount)
    {
        retryCount_ = argCount;
    }

    @Override
    public void unloadSensitiveData()
    {}

    /**
     * Called for each response added to this request.
     *
     * @param argResponse the response
     */
    protected abstract void addingResponse(IAuthResponse argResponse);

    /**
     * Writes the response to the tender authorization log.
     *
     * @param argResponse the response
     */
    protected void createNPersistLogEntry(IAuthResponse argResponse)
    {
        if (lineItem_ == null) {
            return;
        }
        ITenderAuthLog logEntry = DataFactory.createObject(makeLogEntryId(lineItem_), ITenderAuthLog.class);
        argResponse.markAuthLogEntry(logEntry);
        DataFactory.makePersistent(logEntry);
    }

    /**
     * @return the prefix of the message keys of a response
     */
    protected String getMessageIdPrefix(IAuthResponse argResponse)
    {
        return "RESPONSE_CODE_";
    }

    /** Counts one more entry of the card security code. */
    protected void incrementCidEntryCount()
    {
        cidEntryCount_++;
    }

    /**
     * @return the id of the next tender authorization log entry of the line
     */
    protected TenderAuthLogId makeLogEntryId(IAuthorizableLineItem argLineItem)
    {
        TenderAuthLogId id = new TenderAuthLogId();
        id.setOrganizationId(argLineItem.getOrganizationId());
        id.setRetailLocationId(argLineItem.getRetailLocationId());
        id.setWorkstationId(argLineItem.getWorkstationId());
        id.setBusinessDate(argLineItem.getBusinessDate());
        id.setTransactionSequence(argLineItem.getTransactionSequence());
        id.setRetailTransactionLineItemSequence(argLineItem.getRetailTransactionLineItemSequence());
        id.setAttemptSequence((int)SequenceFactory.getNextLongValue("AUTH"));
        return id;
    }

    /**
     * Puts the card verification value of the line into the request; subclasses that send one override this.
     *
     * @param argLineItem the line
     */
    protected void setVerificationField(IAuthorizableLineItem argLineItem)
    {}
}
