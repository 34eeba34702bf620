package dtv.tenderauth.impl.ajb.request;

import dtv.pos.customer.credit.model.AccountSearchEditModel;
import dtv.pos.iframework.IPersistablesBag;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.register.ItemLocator;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.HostList;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.event.IAuthStatus;
import dtv.tenderauth.event.IAuthStatusListener;
import dtv.tenderauth.impl.ajb.IAjbRequest;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditManualAuthResponse;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditResponse;
import dtv.tenderauth.impl.ajb.status.PendedCreditAuthorizationType;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trn.ILineItemGenericStorage;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Request for private label account information
 *
 */
public class AjbPrivateCreditRequest
    extends AjbCreditRequest
    implements ISuspendableAuthRequest {
    private static final Logger logger_ = LogManager.getLogger(AjbPrivateCreditRequest.class);
    /** Options field */
    private static final int OPTIONS = 0x15;
    /** Client Order ID */
    private static final int CLIENT_ORDER_ID = 0x2E; //46

    /** XML root tag used for saving to the file system */
    public static final String XML_ROOT = "AjbPrivateCreditRequest"; //$NON-NLS-1$

    /**
     * Creates this authorization request instance from its XML representation.
     *
     * @param argTenderLineItem the tender line item being resumed
     * @param argXmlElement the saved XML root element
     * @return AjbPrivateCreditRequest
     * @throws IOException if the root element is not the expected one
     */
    public static AjbPrivateCreditRequest
    fromXml(IAuthorizableTenderLineItem argTenderLineItem, Element argXmlElement)
        throws IOException {
        if (!XML_ROOT.equals(argXmlElement.getNodeName())) {
            throw new IOException("unexpected root ["
                + argXmlElement.getNodeName()
                + "]");
        }
        TenderUsageCodeType usageCode = TenderUsageCodeType.SALE;
        try {
            usageCode = TenderUsageCodeType.forName(
                argXmlElement.getAttribute("TenderUsageCodeType"));
        }
        catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
        AjbPrivateCreditRequest request = (AjbPrivateCreditRequest)AuthFactory.getInstance()
            .makeAuthRequest(AuthRequestType.AUTH_STATUS, argTenderLineItem, usageCode, true);
        request.setResumed();
        return request;
    }

    /** True for a pending request produced by an auth option */
    private boolean pending_ = false;
    /** True for a suspending request produced by an auth option */
    private boolean suspending_ = false;
    /** request is not to be repolled */
    private boolean noRepoll_ = false;
    /** set when resumed from suspension */
    private boolean resumed_ = false;
    /** true while the customer account still needs to be prompted for */
    private boolean needsPreAuthPrompt_ = true;

    /** Status relay proxy */
    private final IAuthStatusListener statusRelayListener_ = new IAuthStatusListener() {
        @Override
        public void statusChanged(IAuthStatus argStatus) {
            notifyStatusListeners(argStatus);
        }
    };

    /**
     * Constructor
     *
     * @param  argType             the requestCode
     * @param  argLine             the lineItem
     * @param  argTenderUsageCode  the tenderUsageCodeType
     */
    public AjbPrivateCreditRequest(AuthRequestType argType,
        IAuthorizableLineItem argLine,
        final TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLine, argTenderUsageCode);
        setField(OPTIONS, "PrivateLabel");
        setField(CLIENT_ORDER_ID, makeClientOrderId(getLineItem()));
    }

    /**
     * Getter for the clientOrderId property.
     * @return the value of the property.
     */
    public String getClientOrderId() {
        return getField(CLIENT_ORDER_ID);
    }

    /**
     * Creates an account lookup request for the given account number.
     *
     * @param argProcess the auth process
     * @param argAccountNumber the account number to look up
     * @return the lookup request
     */
    public IAuthRequest getLookupRequest(IAuthProcess argProcess, String argAccountNumber) {
        IAuthorizableTenderLineItem lineItem = (IAuthorizableTenderLineItem)getLineItem();
        IPosTransaction tran = lineItem.getParentTransaction();
        AccountSearchEditModel editModel = new AccountSearchEditModel(tran, lineItem.getTender());
        editModel.setAcctNumber(argAccountNumber);
        IAuthRequest lookupRequest = AuthFactory.getInstance().makeAuthRequest(argProcess
            .getAuthMethodCode(), AuthRequestType.ACCOUNT_LOOKUP, new Object[]{tran, editModel});

        HostList hostList = getHostList();
        if (hostList != null) {
            lookupRequest.setHostList(new HostList(new String[]{hostList.get()}));
        }
        // Relay status through this request's listeners.
        lookupRequest.addStatusListener(statusRelayListener_);
        return lookupRequest;
    }

    /** {@inheritDoc} */
    @Override
    public IAuthRequest getRepollRequest(IAuthProcess argProcess) {
        IAjbRequest statusRequest = (IAjbRequest)AuthFactory.getInstance().makeAuthRequest(
            AuthRequestType.AUTH_STATUS, getLineItem(), getTenderUsageCode(), true);
        HostList hostList = getHostList();
        if (hostList != null) {
            HostList shortList = new HostList(new String[]{hostList.get()});
            statusRequest.setHostList(shortList);
        }
        // Relay status through this request's listeners.
        statusRequest.addStatusListener(statusRelayListener_);
        return statusRequest;
    }

    /** {@inheritDoc} */
    @Override
    public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
        return new AjbPrivateCreditResponse(this, argFields, argAuthCode);
    }

    /** {@inheritDoc} */
    @Override
    public IAuthResponse getSuccessfulManualAuthResponse(IAuthProcess argProcess, BigDecimal argAmount,
        String argAuthorizationCode, String argAdjudicationCode) {
        return new AjbPrivateCreditManualAuthResponse(this, argAmount, argAuthorizationCode, argAdjudicationCode);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isPending() {
        return pending_;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isResumed() {
        return resumed_;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isSuspending() {
        return suspending_ || noRepoll_;
    }

    /**
     * Whether the customer account must be prompted for before authorizing.
     * @return true if a prompt is needed
     */
    public boolean needsPreAuthPrompt() {
        return (!resumed_ && needsPreAuthPrompt_ && getAmount().signum() > 0);
    }

    /**
     * Sets whether the customer account must be prompted for before authorizing.
     * @param argValue the new value
     */
    public void setNeedsPreAuthPrompt(boolean argValue) {
        needsPreAuthPrompt_ = argValue;
    }

    /** {@inheritDoc} */
    @Override
    public void setNoRepoll() {
        noRepoll_ = true;
    }

    /** {@inheritDoc} */
    @Override
    public void setParameter(String argName, Object argValue) {
        if (argName.equals("needsPreAuth")) {
            needsPreAuthPrompt_ = Boolean.parseBoolean(argValue.toString());
        } else {
            super.setParameter(argName, argValue);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void setPending(boolean argPending) {
        pending_ = argPending;
    }

    /** {@inheritDoc} */
    @Override
    public final void setSuspending(boolean argSuspending) {
        suspending_ = argSuspending;
    }

    /** {@inheritDoc} */
    @Override
    public void suspend(IPersistablesBag argBag) {
        try {
            StringWriter sw = new StringWriter();
            XmlExportWriter xw = new XmlExportWriter(sw, false);
            writeXml(xw);
            logger_.debug(sw.getBuffer());
            IAuthorizableLineItem lineItem = getLineItem();
            ILineItemGenericStorage genericStorage = ItemLocator.getLocator()
                .createGenericLineItemStorage(lineItem, sw.getBuffer().toString());
            argBag.addObject(genericStorage);
            lineItem.setGenericStorage(true);
            addPendingAuthorization(argBag, lineItem);
        }
        catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Writes this request as XML.
     * @param w the writer
     * @throws IOException if writing fails
     */
    public void writeXml(XmlExportWriter w)
        throws IOException {
        List<XmlExportAttribute> attrs = new LinkedList<XmlExportAttribute>();
        TenderUsageCodeType usageCode = getTenderUsageCode();
        if (usageCode != null) {
            attrs.add(new XmlExportAttribute("TenderUsageCodeType", usageCode.getName()));
        }
        w.writeHeader(XML_ROOT, attrs.toArray(new XmlExportAttribute[attrs.size()]));
        w.writeFooter(XML_ROOT);
    }

    /** {@inheritDoc} */
    @Override
    protected PendedCreditAuthorizationType getPendedCreditAuthorizationType() {
        return PendedCreditAuthorizationType.APPLICATION;
    }

    /** Flags this request as being resumed */
    protected void setResumed() {
        resumed_ = true;
    }
}
