/*
 * Builds an AJB private-credit application request from a PrivateCreditApplicationModel, copies
 * its values into numbered request fields, and lets the request be suspended and later rebuilt.
 * The constructor fills the fields from the model and the line item, and the getters read either
 * those fields or the model itself. suspend calls writeXml, which stores the request type as an
 * attribute and the model XML encrypted with the ccenc key, then keeps that text in the line
 * item's generic storage. fromXml reverses this: it decrypts, rebuilds the model, has AuthFactory
 * make a new request and marks it resumed. Responses go through getResponse and addingResponse.
 * Lookup and repoll requests are also made through AuthFactory and relay their status events to
 * this request's listeners.
 */
package dtv.tenderauth.impl.ajb.request;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.customer.ICustomerHelper;
import dtv.pos.customer.credit.model.AccountSearchEditModel;
import dtv.pos.customer.credit.model.PrivateCreditApplicationModel;
import dtv.pos.iframework.IPersistablesBag;
import dtv.pos.register.ItemLocator;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.HostList;
import dtv.tenderauth.IAuthFactory;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.event.IAuthStatus;
import dtv.tenderauth.event.IAuthStatusListener;
import dtv.tenderauth.impl.ajb.IAjbResponse;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditApplicationDuplicateResponse;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditApplicationManualAuthResponse;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditApplicationResponse;
import dtv.tenderauth.impl.ajb.response.IAjbPrivateCreditApplicationResponse;
import dtv.tenderauth.impl.ajb.status.PendedCreditAuthorizationType;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.util.ThreadSafeFormat;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.DtvEncrypter;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trn.ILineItemGenericStorage;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.Format;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The main intent of this class is to execute private credit application authorization request.
 */
public class AjbPrivateCreditApplicationRequest extends AbstractAjbRequest implements ISuspendableAuthRequest,
        IAjbPrivateCreditApplicationRequest {

    private static final Logger logger_ = LogManager.getLogger(AjbPrivateCreditApplicationRequest.class);
    /**
     * Indexes of the request fields passed to setField and getField; they are not in numeric
     * order, for example CLIENT_ORDER_ID is 46 and POSTAL_CODE is 18.
     */
    protected static final int FIRST_NAME = 13;
    protected static final int MIDDLE_INITIAL = 14;
    protected static final int LAST_NAME = 15;
    protected static final int MAJOR_CREDIT_NUMBER = 16;
    protected static final int SSN = 17;
    protected static final int HOUSE_NUM_ADDRESS = 19;
    protected static final int HOME_PHONE = 20;
    protected static final int WORK_PHONE = 21;
    protected static final int SALE_AMOUNT = 22;
    protected static final int OPERATOR_EMP_ID = 23;
    protected static final int DOB = 24;
    protected static final int SALARY = 25;
    protected static final int INSURANCE = 26;
    protected static final int ADDRESS1 = 32;
    protected static final int ADDRESS2 = 33;
    protected static final int CITY = 35;
    protected static final int STATE = 36;
    protected static final int ID_TYPE = 37;
    protected static final int ISSUING_STATE = 38;
    protected static final int ID_NUMBER = 39;
    protected static final int ACCOUNT_TYPE = 50;
    protected static final int JOINT_APPL_FIRST_NAME = 51;
    protected static final int JOINT_APPL_LAST_NAME = 53;
    protected static final int JOINT_APPL_SSN = 54;
    protected static final int FRAUD_FLAG = 68;
    protected static final int CLIENT_ORDER_ID = 46;
    protected static final int POSTAL_CODE = 18;
    public static final String XML_ROOT = "AjbPrivateCreditApplicationRequest";
    /**
     * Turns the date of birth into eight digits, year then month then day, for the DOB field.
     */
    private static final Format dobFormat_ = ThreadSafeFormat.getDateInstance("yyyyMMdd");
    private static final FormattableFactory FF = FormattableFactory.getInstance();
    /**
     * Source for the constructor's field values and for the getters that read the model directly;
     * suspend writes this same instance out encrypted.
     */
    private final PrivateCreditApplicationModel model_;
    /**
     * Worked out once in the constructor and also stored in the CLIENT_ORDER_ID field.
     */
    protected final String clientOrderId_;

    /**
     * This auth request inflator: The XML snippet holds the encrypted model XML. Decrypt, turn that
     * XML into a model, and then inflate the REQUEST itself with that model.
     *
     */
    public static AjbPrivateCreditApplicationRequest fromXml(IAuthorizableTenderLineItem argTenderLineItem,
            Element argXmlElement, ICustomerHelper argCustomerHelper)
            throws IOException, ParserConfigurationException, SAXException {

        // A wrong root element fails with IOException before any decryption is tried.
        if (!XML_ROOT.equals(argXmlElement.getNodeName())) {
            throw new IOException("unexpected root [" + argXmlElement.getNodeName() + "]");
        }

        //
        // make sure embedded whitespace didn't get mangled, and that it's a single line
        //
        String encrypted = DomUtils.getElementValue(argXmlElement).trim().replaceAll("\t", " ").replaceAll("\n", " ")
                .replaceAll("\\s+", " ");

        //
        // decrypt it
        //
        String decrypted = DtvDecrypter.getInstance("ccenc").decrypt(encrypted);

        // The request type comes from the AuthRequestType attribute that writeXml writes; the
        // element text above has been trimmed and had tabs, newlines and whitespace runs collapsed
        // to single spaces, so it is one line before being decrypted with the ccenc key.
        AuthRequestType type = AuthRequestType.forName(argXmlElement.getAttribute("AuthRequestType"));

        //
        // parse decrypted XML into a model
        //
        PrivateCreditApplicationModel model = PrivateCreditApplicationModel.fromXml(argTenderLineItem, decrypted,
                argCustomerHelper);

        // The tender's auth method code picks the factory configuration; the model is passed as
        // the only constructor argument.
        IAuthFactory AF = AuthFactory.getInstance();
        ITender tender = argTenderLineItem.getTender();
        String authMethodCode = tender.getOptions().getAuthMethodCode();

        // The cast assumes the factory returns this class for that method code and type; it calls
        // the public (AuthRequestType, Object[]) constructor with the model at index 0.
        AjbPrivateCreditApplicationRequest newRequest = (AjbPrivateCreditApplicationRequest) AF.makeAuthRequest(
                authMethodCode, type, new Object[]{model});

        // Marking the request resumed stops addingResponse from printing a pending report again
        // for a request that was already reported before it was suspended.
        newRequest.resumed_ = true;
        return newRequest;
    }

    /**
     * Set only by callers through setPending; addingResponse reads it to decide whether a pending
     * response is new.
     */
    private boolean pending_ = false;

    private boolean suspending_ = false;

    /**
     * Once set by setNoRepoll it is never cleared here, so isSuspending stays true for the life of
     * the request.
     */
    private boolean noRepoll_ = false;

    private boolean resumed_ = false;

    /**
     * Forwards status events from the child lookup and repoll requests to this request's own
     * listeners, so anyone watching this request also sees the progress of those child requests.
     */
    private final IAuthStatusListener statusRelayListener_ = new IAuthStatusListener() {

        @Override
        public void statusChanged(IAuthStatus argStatus) {
            notifyStatusListeners(argStatus);
        }

    };

    /**
     * Factory entry point; argObjects[0] must be a PrivateCreditApplicationModel, as fromXml and
     * the other callers supply.
     */
    public AjbPrivateCreditApplicationRequest(AuthRequestType argType, Object[] argObjects) {
        this((PrivateCreditApplicationModel) argObjects[0], argType);
    }

    protected AjbPrivateCreditApplicationRequest(PrivateCreditApplicationModel argModel, AuthRequestType argType) {
        super(argType, argModel.getLineItem(), "210", "",
                getStoreNumberString(argModel.getLineItem()), getTerminalIdString(argModel.getLineItem()));

        // model_ has to be assigned before copyFraudFlag and copyBirthDate run, because both read
        // model_ rather than the argument.
        model_ = argModel;
        setTender(argModel.getTender());
        setField(FIRST_NAME, argModel.getFirstName());
        setField(MIDDLE_INITIAL, argModel.getMiddleName());
        setField(LAST_NAME, argModel.getLastName());
        setField(SSN, argModel.getSocialSecurityNumber());
        setField(HOME_PHONE, argModel.getHomePhoneNumber());
        setField(WORK_PHONE, argModel.getWorkPhoneNumber());
        setField(INSURANCE, getInsurancePlanCode(argModel));
        setField(ADDRESS1, argModel.getAddress1());
        setField(ADDRESS2, argModel.getAddress2());
        setField(CITY, argModel.getCity());
        setField(STATE, argModel.getState());
        // The long ID type is cut down to a one-letter code by getIdTypeCode.
        setField(ID_TYPE, getIdTypeCode(argModel.getPrimaryIdType()));
        setField(ISSUING_STATE, argModel.getPrimaryIdState());
        setField(ID_NUMBER, argModel.getPrimaryIdNumber());
        setField(ACCOUNT_TYPE, argModel.getAccountType());
        setField(JOINT_APPL_FIRST_NAME, argModel.getJointFirstName());
        setField(JOINT_APPL_LAST_NAME, argModel.getJointLastName());
        setField(OPERATOR_EMP_ID, argModel.getLineItem().getParentTransaction().getOperatorParty().getEmployeeId());
        setField(SALE_AMOUNT, getUnscaledAmountString(argModel.getChargeAmount()));
        copyFraudFlag();
        copyIncome(argModel);

        // makeClientOrderId builds the ID from the line item.
        clientOrderId_ = makeClientOrderId(argModel.getLineItem());
        setField(CLIENT_ORDER_ID, clientOrderId_);

        setField(POSTAL_CODE, argModel.getPostalCode());

        // When the model has no date of birth the DOB field is left unset.
        copyBirthDate();
    }

    /**
     * Read from the model rather than from the ACCOUNT_TYPE field, so it reflects later changes to
     * the model.
     */
    public String getAccountType() {
        return model_.getAccountType();
    }

    public String getAddress1() {
        return getField(ADDRESS1);
    }

    public String getAddress2() {
        return getField(ADDRESS2);
    }

    public BigDecimal getAnnualHouseholdIncome() {
        return model_.getAnnualHouseholdIncome();
    }

    /**
     * Apartment, authorized buyer, country and the third and fourth telephones have no source here
     * and always return an empty string.
     */
    public String getApartment() {
        return "";
    }

    @Override
    public PrivateCreditApplicationModel getApplicationModel() {
        return model_;
    }

    public String getAuthorizedBuyer() {
        return "";
    }

    public String getAuthorizedBuyerFirstName() {
        return model_.getJointFirstName();
    }

    public String getAuthorizedBuyerLastName() {
        return model_.getJointLastName();
    }

    public Date getBusinessDate() {
        return model_.getLineItem().getBusinessDate();
    }

    public String getCity() {
        return getField(CITY);
    }

    public String getCountry() {
        return "";
    }

    public Date getDayOfBirth() {
        return model_.getDateOfBirth();
    }

    public PrivateCreditApplicationModel getEditModel() {
        return model_;
    }

    public String getFirstName() {
        return getField(FIRST_NAME);
    }

    public String getInsurancePlanId() {
        return getField(INSURANCE);
    }

    public String getJointFirstName() {
        return getField(JOINT_APPL_FIRST_NAME);
    }

    public String getJointLastName() {
        return getField(JOINT_APPL_LAST_NAME);
    }

    public String getLastName() {
        return getField(LAST_NAME);
    }

    /**
     * Builds an ACCOUNT_LOOKUP request for the same transaction and tender, searching by the
     * applicant's social security number from the model.
     */
    public IAuthRequest getLookupRequest(IAuthProcess argProcess) {
        IAuthorizableTenderLineItem lineItem = (IAuthorizableTenderLineItem) getLineItem();
        IPosTransaction tran = lineItem.getParentTransaction();
        AccountSearchEditModel editModel = new AccountSearchEditModel(tran, lineItem.getTender());
        editModel.setSsn(getApplicationModel().getSocialSecurityNumber());
        IAuthRequest lookupRequest = AuthFactory.getInstance().makeAuthRequest(
                argProcess.getAuthMethodCode(), AuthRequestType.ACCOUNT_LOOKUP,
                new Object[]{tran, editModel});
        // When there is a host list, the lookup gets a one-entry list holding only the host
        // returned by get().
        HostList hostList = getHostList();
        if (null != hostList) {
            lookupRequest.setHostList(new HostList(new String[]{hostList.get()}));
        }
        lookupRequest.addStatusListener(statusRelayListener_);
        return lookupRequest;
    }

    /**
     * Reads the model's Boolean directly, so a null counts as "N"; FRAUD_FLAG holds the combined
     * R/M/N code instead.
     */
    public String getM10() {
        if (model_.getM10Fraud() != null && model_.getM10Fraud()) {
            return "Y";
        }
        return "N";
    }

    public String getMiddleInitial() {
        return getField(MIDDLE_INITIAL);
    }

    public BigDecimal getNetChargeAmount() {
        return model_.getChargeAmount();
    }

    public String getOperatorEmployeeId() {
        return getField(OPERATOR_EMP_ID);
    }

    public String getPostalCode() {
        return getField(POSTAL_CODE);
    }

    public String getPrimaryIdNumber() {
        return getField(ID_NUMBER);
    }

    public String getPrimaryIdState() {
        return getField(ISSUING_STATE);
    }

    public String getPrimaryIdType() {
        return getField(ID_TYPE);
    }

    public String getR10() {
        if (model_.getR10Fraud() != null && model_.getR10Fraud()) {
            return "Y";
        }
        return "N";
    }

    @Override
    public IAuthRequest getRepollRequest(IAuthProcess argProcess) {
        // A null response array is treated as empty; the loop scans from the newest response
        // backward, so prevResponse is the latest application response, or null if there is none.
        IAuthResponse[] responses = (getResponses() == null) ? new IAuthResponse[0] : getResponses();
        IAjbPrivateCreditApplicationResponse prevResponse = null;
        for (int i = responses.length - 1; i >= 0; i--) {
            if (responses[i] instanceof IAjbPrivateCreditApplicationResponse) {
                prevResponse = (IAjbPrivateCreditApplicationResponse) responses[i];
                break;
            }
        }
        // The status request receives the previous response and this request, in that order.
        Object[] objects = new Object[]{prevResponse, this};
        AjbPrivateCreditApplicationStatusRequest statusRequest =
                (AjbPrivateCreditApplicationStatusRequest) AuthFactory.getInstance().
                        makeAuthRequest(argProcess.getAuthMethodCode(), AuthRequestType.CREDIT_APP_STATUS, objects);
        // As in getLookupRequest, the status request is held to the single host returned by get().
        HostList hostList = getHostList();
        if (hostList != null) {
            HostList shortList = new HostList(new String[]{hostList.get()});
            statusRequest.setHostList(shortList);
        }
        statusRequest.addStatusListener(statusRelayListener_);
        return statusRequest;
    }

    @Override
    public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
        // Field 9 of the host reply decides whether a duplicate-account response or an ordinary
        // one is built.
        if (isDuplicateAccount(argFields)) {
            return new AjbPrivateCreditApplicationDuplicateResponse(this, argFields, argAuthCode);
        }

        return new AjbPrivateCreditApplicationResponse(this, argFields, argAuthCode);
    }

    public long getRetailLocNumber() {
        return model_.getLineItem().getRetailLocationId();
    }

    public String getSecondaryIdNumber() {
        return model_.getSecondaryIdNumber();
    }

    public String getSecondaryIdType() {
        return model_.getSecondaryIdType();
    }

    public String getSocialSecurityNumber() {
        return getField(SSN);
    }

    public String getState() {
        return getField(STATE);
    }

    @Override
    public IAuthResponse getSuccessfulManualAuthResponse(IAuthProcess argProcess, BigDecimal argAmount,
            String argAuthorizationCode, String argAdjudicationCode) {
        // Builds a response from the manually entered amount and codes instead of from host
        // fields.
        return new AjbPrivateCreditApplicationManualAuthResponse(this,
                argAmount, argAuthorizationCode, argAdjudicationCode);
    }

    public String getTelephone1() {
        return getField(HOME_PHONE);
    }

    public String getTelephone2() {
        return getField(WORK_PHONE);
    }

    public String getTelephone3() {
        return "";
    }

    public String getTelephone4() {
        return "";
    }

    @Override
    public final boolean isPending() {
        return pending_;
    }

    @Override
    public boolean isResumed() {
        return resumed_;
    }

    @Override
    public final boolean isSuspending() {
        // Reports suspending whenever the suspend flag is set or repolling has been turned off.
        return suspending_ || noRepoll_;
    }

    @Override
    public void printReport() {
        // Only the newest response is looked at; any other response type only causes a warning to
        // be logged.
        IAuthResponse[] responses = getResponses();
        if (responses.length > 0) {
            IAuthResponse authResponse = responses[responses.length - 1];

            if (authResponse instanceof IAjbPrivateCreditApplicationResponse) {
                IAjbPrivateCreditApplicationResponse r =
                        (IAjbPrivateCreditApplicationResponse) authResponse;

                // pending responses are reported when they are added
                if (r.getActionCode() != IAjbResponse.AC_APPLICATION_PENDING) {
                    printReportImpl(r);
                }

            } else {
                logger_.warn("expected " + IAjbPrivateCreditApplicationResponse.class.getName()
                        + "; actually "
                        + ObjectUtils.getClassNameFromObject(authResponse));
            }
        }
    }

    @Override
    public void setNoRepoll() {
        noRepoll_ = true;
    }

    @Override
    public final void setPending(boolean argPending) {
        pending_ = argPending;
    }

    @Override
    public final void setSuspending(boolean argSuspending) {
        suspending_ = argSuspending;
    }

    @Override
    public void suspend(IPersistablesBag argBag) {
        try {
            // The request is written as XML into memory and kept as generic storage on the line
            // item, which fromXml can read back later.
            StringWriter sw = new StringWriter();

            XmlExportWriter xw = new XmlExportWriter(sw, false);
            writeXml(xw);

            IAuthorizableLineItem lineItem = getLineItem();

            ILineItemGenericStorage genericStorage = ItemLocator.getLocator().
                    createGenericLineItemStorage(lineItem, sw.getBuffer().toString());
            argBag.addObject(genericStorage);
            // The model's party is saved in the same bag as the stored request.
            argBag.addObject(model_.getParty());

            // Marks the line item as having generic storage attached.
            lineItem.setGenericStorage(true);

            addPendingAuthorization(argBag, lineItem);

        } catch (Exception ex) {
            // Failures are logged and not rethrown, so the bag may keep objects that were added
            // before the error.
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }

    public void writeXml(XmlExportWriter w) throws IOException {

        // The request type is written as an attribute because fromXml reads it back to make the
        // right request type.
        List<XmlExportAttribute> attr = new LinkedList<XmlExportAttribute>();
        attr.add(new XmlExportAttribute("AuthRequestType", getRequestType().getName()));

        w.writeHeader(
                XML_ROOT,
                attr.toArray(new XmlExportAttribute[attr.size()]));

        //
        // write the CreditApplicationModel XML
        //
        StringWriter sw = new StringWriter();
        // The model is written to a separate buffer so that its whole XML can be encrypted as one
        // value inside the outer element.
        XmlExportWriter xw = new XmlExportWriter(sw, false);
        model_.writeXml(xw);

        String modelXml = sw.getBuffer().toString();

        //
        // encrypt it
        //
        String encrypted = DtvEncrypter.getInstance("ccenc").encrypt(modelXml);
        w.writeValue(encrypted, true);

        //
        // wrap it up
        //
        w.writeFooter(XML_ROOT);
    }

    @Override
    protected void addingResponse(IAuthResponse argResponse) {
        // The superclass handling runs first, before the pending ID and the report are dealt with
        // here.
        super.addingResponse(argResponse);

        if (argResponse instanceof AjbPrivateCreditApplicationResponse) {
            AjbPrivateCreditApplicationResponse r = (AjbPrivateCreditApplicationResponse) argResponse;
            String pendingRequestId = r.getPendingRequestId();

            // A non-empty pending request ID is copied to the line item's bank reference number;
            // an empty one leaves that number unchanged.
            if (!StringUtils.isEmpty(pendingRequestId)) {
                getLineItem().setBankReferenceNumber(pendingRequestId);
            }

            //
            // for a newly-created request that's come back "pending", report it now
            //
            if (((IAjbResponse) argResponse).getActionCode() == IAjbResponse.AC_APPLICATION_PENDING &
                    !resumed_ &
                    !isPending()) {
                printReportImpl((IAjbPrivateCreditApplicationResponse) argResponse);
            }
        }
    }

    /**
     * Set the birth date from the model into the request object.
     */
    protected void copyBirthDate() {
        // A null date leaves DOB unset rather than writing an empty value.
        Date dob = model_.getDateOfBirth();
        if (dob != null) {
            String dobString = dobFormat_.format(dob);
            setField(DOB, dobString);
        }
    }

    /**
     * Set the salary field, which comes from the Application Model's AnnualHouseholdIncome.
     */
    protected void copyIncome(PrivateCreditApplicationModel argModel) {
        BigDecimal income = argModel.getAnnualHouseholdIncome();

        // toBigInteger drops the fraction toward zero, so an income of 52000.75 becomes "52000"; a
        // null income leaves SALARY unset.
        if (income != null) {
            setField(SALARY, income.toBigInteger().toString());
        }
    }

    /**
     * Return the AJB code for the given Id Type value: D for codes starting with D, O for other.
     */
    protected String getIdTypeCode(String argLongCode) {
        // Null or empty gives "". The test is case-sensitive: "DRIVERS_LICENSE" gives "D", while
        // "drivers" or "PASSPORT" give "O".
        if (StringUtils.isEmpty(argLongCode)) {
            return "";
        }

        if (argLongCode.startsWith("D")) {
            return "D";
        }

        return "O";
    }

    /**
     * Return the AJB Insurance Plan Code for the given model.
     */
    protected String getInsurancePlanCode(PrivateCreditApplicationModel argModel) {

        // Hook for subclasses; here the model's plan value is returned unchanged.
        return argModel.getInsurancePlan();
    }

    @Override
    protected PendedCreditAuthorizationType getPendedCreditAuthorizationType() {
        return PendedCreditAuthorizationType.APPLICATION;
    }

    /**
     * Maps a response action code to a report name; bank-down and any unlisted code share
     * INVCREDIT_UNAVAILABLE.
     */
    protected String getReportName(int argActionCode) {
        switch (argActionCode) {
            case IAjbResponse.AC_APPROVED:
                return "INVCREDIT_ACK";

            case IAjbResponse.AC_APPLICATION_DECLINED:
                return "INVCREDIT_COMPLETE";

            case IAjbResponse.AC_APPLICATION_CALL_CENTER:
                return "INVCREDIT_CALLCREDIT";

            case IAjbResponse.AC_APPLICATION_BANK_DOWN:
                return "INVCREDIT_UNAVAILABLE";

            case IAjbResponse.AC_APPLICATION_PENDING:
                return "INVCREDIT_PENDING";

            default:
                return "INVCREDIT_UNAVAILABLE";
        }
    }

    @Override
    protected IFormattable getSendingMessage() {
        return FF.getTranslatable("_ajbCommunicatorProcessingApplication");
    }

    /**
     * Return whether or not the response fields (which is sent back from the AJB application
     * layer) represent a duplicate account.
     */
    protected boolean isDuplicateAccount(String[] argFields) {
        // Needs at least ten fields and a non-null field 9; only the exact string "6" counts as a
        // duplicate.
        return argFields[9].equals(String.valueOf(6));
    }

    private void copyFraudFlag() {
        // Both flags are read by key through getModelBooleanField, so a missing or non-Boolean
        // value counts as false.
        boolean r10Flag = getModelBooleanField("r10Fraud");
        boolean m10Flag = getModelBooleanField("m10Fraud");
        String value;

        // When both flags are set R wins, so R10 alone gives "R", M10 alone gives "M" and neither
        // gives "N".
        if (r10Flag & m10Flag) {
            logger_.warn("both R10 and M10 are set; using R10");
            value = "R";

        } else if (r10Flag) {
            value = "R";

        } else if (m10Flag) {
            value = "M";

        } else {
            value = "N";
        }
        setField(FRAUD_FLAG, value);
    }

    /**
     * Return the model's Boolean value for the given field key, treating a null value or a failed
     * lookup as false.
     */
    private boolean getModelBooleanField(String argFieldKey) {
        try {
            // A value that is not a Boolean makes the cast throw; the exception is caught below
            // and the result is false.
            Boolean b = (Boolean) model_.getValue(argFieldKey);

            if (b == null) {
                return false;
            }

            return b;

        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            return false;
        }
    }

    private void printReportImpl(
            IAjbPrivateCreditApplicationResponse r) {
        try {
            // Only the report name for the action code is logged; an error while doing so is
            // logged and swallowed, so it never stops response handling.
            String reportName = getReportName(r.getActionCode());
            logger_.info("printing " + reportName);

        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }
}
