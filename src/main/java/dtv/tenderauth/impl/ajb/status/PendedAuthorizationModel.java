/*
 * Wraps one pended customer account authorization record so it can be shown in a list and
 * resubmitted. It reads the record's fields, reports CHECKING while the row is active, and
 * rebuilds a resumable auth request from the suspended transaction's tender lines. It also writes
 * status changes back onto the record. Copies share the same record and the cached search result,
 * so a status set through any copy is seen by all of them. updateDao swaps in an equivalent
 * persisted record.
 */
package dtv.tenderauth.impl.ajb.status;

import dtv.data2.access.DaoUtils;
import dtv.data2.access.DataFactory;
import dtv.pos.register.type.LineItemType;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.impl.ajb.process.AjbPrivateCreditAuthProcess;
import dtv.util.DateUtils;
import dtv.util.StringUtils;
import dtv.xst.dao.cat.ICustomerAccountAuthorization;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.RetailTransactionLineItemId;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.trn.PosTransactionId;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.query.results.SuspendedTransSearchResult;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class PendedAuthorizationModel implements Cloneable {

    private static final Logger logger_ = LogManager.getLogger(PendedAuthorizationModel.class);

    private ICustomerAccountAuthorization pendedAuthorization_;
    private String customerName_;
    private boolean active_;
    private SuspendedTransSearchResult suspendedTransSearchResult_;

    /**
     * Creates a new {@code PendedAuthorizationModel} instance.
     *
     */
    public PendedAuthorizationModel(ICustomerAccountAuthorization argAuthorization) {
        pendedAuthorization_ = argAuthorization;
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Object#clone
     */
    @Override
    public Object clone() {
        // Delegates to makeCopy rather than Object.clone, so no CloneNotSupportedException can
        // arise and the copy shares the record as makeCopy describes.
        return makeCopy();
    }

    public PendedCreditAuthorizationType getAuthorizationType() {
        return PendedCreditAuthorizationType.forName(getCustomerAccountAuthorization().getAuthorizationType());
    }

    public Date getBusinessDate() {
        return getCustomerAccountAuthorization().getBusinessDate();
    }

    public ICustomerAccountAuthorization getCustomerAccountAuthorization() {
        return pendedAuthorization_;
    }

    public String getCustomerName() {
        return customerName_;
    }

    /**
     * @return request
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws IOException
     * 
     */
    public ISuspendableAuthRequest getRequest() throws IOException, ParserConfigurationException, SAXException {
        // The transaction key comes from the lazily built search result, so the record's
        // organization, location, workstation, date and sequence identify the suspended
        // transaction to load.
        PosTransactionId id = (PosTransactionId) getSuspendedTransSearchResult().getObjectId();
        IPosTransaction tran = DataFactory.getObjectById(id);
        List<? extends IRetailTransactionLineItem> tenderLines
                = tran.getLineItemsByTypeCode(LineItemType.TENDER.getName());
        // Scans the tender lines from last to first, so the last qualifying line in list order is
        // used. Lines that are not credit or debit, lines whose generic storage flag is false, and
        // lines without an auth method code are all skipped.
        for (int i = tenderLines.size() - 1; i >= 0; --i) {
            IRetailTransactionLineItem element = tenderLines.get(i);
            if (element instanceof ICreditDebitTenderLineItem) {
                ICreditDebitTenderLineItem line = (ICreditDebitTenderLineItem) element;
                if (!line.getGenericStorage()) {
                    logger_.info("skipping due to false generic storage flag::" +
                            line.getObjectIdAsString());
                    continue;
                }
                if (!StringUtils.isEmpty(line.getAuthorizationMethodCode())) {
                    // The line is set to not void before the resume request is built from it, and
                    // the line's own method code picks the auth process, which is cast to the AJB
                    // private credit type.
                    line.setVoid(false);
                    String authMethodCode = line.getAuthorizationMethodCode();
                    AjbPrivateCreditAuthProcess authProcess
                            = (AjbPrivateCreditAuthProcess) AuthFactory.getInstance().getAuthProcess(authMethodCode);
                    ISuspendableAuthRequest req = authProcess.makeResumeAuthRequest(
                            (RetailTransactionLineItemId) line.getObjectId(),
                            line);
                    req.setNoRepoll();
                    return req;
                } else {
                    logger_.warn("skipping due to no auth method::" +
                            line.getObjectIdAsString());
                }
            }
        }
        // Reached when no tender line qualifies, so callers must handle a null request.
        return null;
    }

    public PendedCreditAuthorizationStatus getStatus() {
        // The active flag overrides the stored code; for example, a record stored with a non-READY
        // code reports CHECKING while updateOne has the row active.
        if (active_) {
            return PendedCreditAuthorizationStatus.CHECKING;
        }
        return PendedCreditAuthorizationStatus.forName(getCustomerAccountAuthorization().getStatusCode());
    }

    public Date getStatusDatetime() {
        return getCustomerAccountAuthorization().getStatusDatetime();
    }

    public SuspendedTransSearchResult getSuspendedTransSearchResult() {
        // Built only once from the record's key fields and then cached. Copies share this same
        // object, so it is not rebuilt for them.
        if (suspendedTransSearchResult_ == null) {
            suspendedTransSearchResult_ = new SuspendedTransSearchResult();
            suspendedTransSearchResult_.setOrganizationId(getCustomerAccountAuthorization().getOrganizationId());
            suspendedTransSearchResult_.setRetailLocationId(getCustomerAccountAuthorization().getRetailLocationId());
            suspendedTransSearchResult_.setWorkstationId(getCustomerAccountAuthorization().getWorkstationId());
            suspendedTransSearchResult_.setBusinessDate(getCustomerAccountAuthorization().getBusinessDate());
            suspendedTransSearchResult_.setTransactionSequence(getCustomerAccountAuthorization().getTransactionSequence());
        }
        return suspendedTransSearchResult_;
    }

    public long getTransactionSequence() {
        return getCustomerAccountAuthorization().getTransactionSequence();
    }

    public long getWorkstationId() {
        return getCustomerAccountAuthorization().getWorkstationId();
    }

    /**
     * @return new copy
     */
    public PendedAuthorizationModel makeCopy() {
        // The new model wraps the same record object rather than a duplicate; the name, the active
        // flag and the cached search result are carried over.
        PendedAuthorizationModel newOne = new PendedAuthorizationModel(getCustomerAccountAuthorization());
        newOne.customerName_ = customerName_;
        newOne.active_ = active_;
        newOne.suspendedTransSearchResult_ = suspendedTransSearchResult_;
        return newOne;
    }

    /**
     * @param argActive
     */
    public void setActive(boolean argActive) {
        active_ = argActive;
    }

    /**
     * @param argStatus
     * 
     */
    public void setApplicationStatus(PendedCreditAuthorizationStatus argStatus) {
        // Stores the status by name together with the current time, directly on the shared record.
        getCustomerAccountAuthorization().setStatusCode(argStatus.getName());
        getCustomerAccountAuthorization().setStatusDatetime(DateUtils.getNewDate());
    }

    public void setCustomerName(String value) {
        customerName_ = value;
    }

    /**
     * @param argPersisted
     * 
     */
    public void updateDao(Collection<?> argPersisted) {
        // Each element is cast, so an element of another type throws ClassCastException. Only the
        // first equivalent record replaces the current one, and if none matches, the current
        // record is kept.
        for (Object persisted : argPersisted) {
            ICustomerAccountAuthorization auth = (ICustomerAccountAuthorization) persisted;
            if (DaoUtils.equivalent(pendedAuthorization_, auth)) {
                pendedAuthorization_ = auth;
                break;
            }
        }
    }
}
