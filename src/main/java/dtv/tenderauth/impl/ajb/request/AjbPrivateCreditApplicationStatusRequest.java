/*
 * Builds a status-poll request for a private credit application that was already submitted. The
 * original application request is the source of the tender, line item, social security number and
 * every pending, suspending, resumed and repoll flag. The public constructor finds that original
 * request in the passed objects. The private constructor then fills the SSN field and the
 * pending-request-id field. Suspension, reporting and XML export all go to the original request,
 * and a repoll reuses this same instance.
 */
package dtv.tenderauth.impl.ajb.request;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.customer.credit.model.PrivateCreditApplicationModel;
import dtv.pos.iframework.IPersistablesBag;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditApplicationResponse;
import dtv.util.xmlexport.XmlExportWriter;
import dtv.xst.dao.trl.IAuthorizableLineItem;

import java.io.IOException;

/**
 * Sent to determine if an in-progress credit application for a customer has
 * completed.
 *
 */
public class AjbPrivateCreditApplicationStatusRequest extends AbstractAjbRequest
    implements ISuspendableAuthRequest, IAjbPrivateCreditApplicationRequest {
    /** Pending request id field */
    private static final int PENDING_REQUEST_ID = 0x10;
    /** Social security number field */
    private static final int SSN = 0x11;
    private static final FormattableFactory FF = FormattableFactory.getInstance();

    /**
     * Prefers the request carried by a previous response at index 0. Otherwise it takes index 1
     * when that is an AjbPrivateCreditApplicationRequest. For example, {response, x} yields
     * response.getRequest(), and {null, request} yields the request itself. If neither case holds
     * it returns null, and the private constructor then fails with a NullPointerException on
     * getLineItem().
     */
    private static AjbPrivateCreditApplicationRequest getInitialRequest(Object[] argPassedObjects) {
        AjbPrivateCreditApplicationResponse prevResponse = getPreviousResponse(argPassedObjects);
        if (prevResponse != null) {
            return (AjbPrivateCreditApplicationRequest) prevResponse.getRequest();
        } else if (argPassedObjects.length >= 2
            && argPassedObjects[1] instanceof AjbPrivateCreditApplicationRequest) {
            return (AjbPrivateCreditApplicationRequest)argPassedObjects[1];
        }
        return null;
    }

    /**
     * The previous response's pending id wins. Failing that, the original line item's bank
     * reference number is used. The result is null when neither a response nor a line item is
     * available.
     */
    private static String getPendingRequestId(Object[] argPassedObjects) {
        AjbPrivateCreditApplicationResponse previousResponse =
            getPreviousResponse(argPassedObjects);
        if (previousResponse != null) {
            return previousResponse.getPendingRequestId();
        } else {
            AjbPrivateCreditApplicationRequest initialRequest = getInitialRequest(argPassedObjects);
            if (initialRequest != null) {
                IAuthorizableLineItem lineItem = initialRequest.getLineItem();
                if (lineItem != null) {
                    return lineItem.getBankReferenceNumber();
                }
            }
        }
        return null;
    }

    /**
     * The length guard makes an empty array yield null instead of throwing. A non-response object
     * at index 0 also yields null.
     */
    private static AjbPrivateCreditApplicationResponse getPreviousResponse(Object[] argPassedObjects) {
        if (argPassedObjects.length >= 1
            && argPassedObjects[0] instanceof AjbPrivateCreditApplicationResponse) {
            return (AjbPrivateCreditApplicationResponse)argPassedObjects[0];
        }
        return null;
    }

    /** Previous PrivateCreditApplicationRequest message */
    private final AjbPrivateCreditApplicationRequest initialRequest_;
    /** Key to identify pending credit application */
    private final String pendingRequestId_;

    /**
     * Constructor
     *
     * @param  argType   the authRequestType
     * @param  argObjects Objects for authorization
     */
    public AjbPrivateCreditApplicationStatusRequest(AuthRequestType argType, Object[] argObjects) {
        // Resolves the original request once and hands over both it and the raw objects, because
        // the pending id still needs the previous response.
        this(argType, getInitialRequest(argObjects), argObjects);
    }

    private AjbPrivateCreditApplicationStatusRequest(final AuthRequestType argType,
        AjbPrivateCreditApplicationRequest argInitialRequest, Object[] argPassedObjects) {
        // Store number and terminal id come from the original line item, so the status message
        // carries the same store and terminal as the application.
        super(argType, argInitialRequest.getLineItem(),
            "210",
            "", //$NON-NLS-1$
            getStoreNumberString(argInitialRequest.getLineItem()),
            getTerminalIdString(argInitialRequest.getLineItem()));
        setTender(argInitialRequest.getTender());
        initialRequest_ = argInitialRequest;
        // Must be assigned before the PENDING_REQUEST_ID field is set below, since
        // getPendingRequestId() reads this field.
        pendingRequestId_ = getPendingRequestId(argPassedObjects);
        setField(SSN, argInitialRequest.getSocialSecurityNumber());
        setField(PENDING_REQUEST_ID, getPendingRequestId());
    }

    /**
     * Getter for the applicationModel property.
     * @return the value of the property
     */
    @Override
    public PrivateCreditApplicationModel getApplicationModel() {
        return initialRequest_.getApplicationModel();
    }

    /**
     * Returns the original credit application request.
     * @return the value of the property
     */
    public AjbPrivateCreditApplicationRequest getInitialRequest() {
        return initialRequest_;
    }

    /**
     * Getter for the pendingRequestId property.
     * @return the value of the property
     */
    public String getPendingRequestId() {
        return pendingRequestId_;
    }

    /** {@inheritDoc} */
    @Override
    public IAuthRequest getRepollRequest(IAuthProcess argProcess) {
        // Returning this keeps the same SSN and pending id on every poll without rebuilding the
        // fields.
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
        return new AjbPrivateCreditApplicationResponse(this, argFields, argAuthCode);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isPending() {
        // Pending and suspending state live only in the original request. Setting them here
        // changes the state the original request reports.
        return initialRequest_.isPending();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isResumed() {
        return initialRequest_.isResumed();
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isSuspending() {
        return initialRequest_.isSuspending();
    }

    /** {@inheritDoc} */
    @Override
    public void printReport() {
        initialRequest_.printReport();
    }

    /** {@inheritDoc} */
    @Override
    public void setNoRepoll() {
        initialRequest_.setNoRepoll();
    }

    /** {@inheritDoc} */
    @Override
    public final void setPending(boolean argPending) {
        initialRequest_.setPending(argPending);
    }

    /** {@inheritDoc} */
    @Override
    public final void setSuspending(boolean argSuspending) {
        initialRequest_.setSuspending(argSuspending);
    }

    /** {@inheritDoc} */
    @Override
    public void suspend(IPersistablesBag argBag) {
        // Suspension persists the original request into the bag; this status request adds nothing
        // of its own.
        initialRequest_.suspend(argBag);
    }

    /** Writes the original credit application request as XML. */
    public void writeXml(XmlExportWriter w)
        throws IOException {
        // The export holds the original request's data, not this request's SSN or pending-id
        // fields.
        initialRequest_.writeXml(w);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IFormattable getSendingMessage() {
        // Gives the translatable key shown while the status check is being sent.
        return FF.getTranslatable("_ajbCommunicatorCheckStatus"); //$NON-NLS-1$
    }
}
