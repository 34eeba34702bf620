/*
 * Authorizes private-label credit tenders and credit applications on top of the general AJB credit
 * flow. doProcess is the entry point. It either asks for a manual preauthorization number, handles
 * a void, or runs a chain of checks that ends in offline or online handling. After an approved
 * online response, the account details may be filled in from a customer account record stored at
 * this store (if it is recent enough) or else from a lookup request sent to the host. A successful
 * application stores such a record under the PRIVATE_LABEL code, so later local lookups can find
 * it. Suspended requests are rebuilt from XML kept in line-item generic storage, and resumed ones
 * are sent as repoll requests.
 */
package dtv.tenderauth.impl.ajb.process;

import dtv.data2.access.DataFactory;
import dtv.i18n.IFormattable;
import dtv.pos.customer.ICustomerHelper;
import dtv.pos.framework.systemcycle.TransDateProvider;
import dtv.pos.iframework.security.StationState;
import dtv.tenderauth.AuthInfo;
import dtv.tenderauth.CustAccountInformation;
import dtv.tenderauth.IAccountInformation;
import dtv.tenderauth.IAuthInfo;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.IAjbRequest;
import dtv.tenderauth.impl.ajb.IAjbResponse;
import dtv.tenderauth.impl.ajb.request.AjbPrivateCreditApplicationRequest;
import dtv.tenderauth.impl.ajb.request.AjbPrivateCreditRequest;
import dtv.tenderauth.impl.ajb.request.IAjbPrivateCreditAccountLookupRequest;
import dtv.tenderauth.impl.ajb.request.IAjbPrivateCreditApplicationRequest;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditApplicationDuplicateResponse;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditResponse;
import dtv.tenderauth.impl.ajb.response.IAjbPrivateCreditApplicationResponse;
import dtv.tenderauth.impl.event.AuthTenderMoreInfoNeededResponse;
import dtv.util.CalendarField;
import dtv.util.DateUtils;
import dtv.util.NumberUtils;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.util.xml.DomUtils;
import dtv.xst.dao.cat.CustomerAccountId;
import dtv.xst.dao.cat.ICustomerAccount;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.RetailTransactionLineItemId;
import dtv.xst.dao.trn.ILineItemGenericStorage;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.trn.LineItemGenericStorageId;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.io.IOException;
import java.math.BigDecimal;

import javax.inject.Inject;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The Class AjbPrivateCredit Authorization Process.
 */
public class AjbPrivateCreditAuthProcess extends AjbCreditAuthProcess {

    private static final Logger logger_ = LogManager.getLogger(AjbPrivateCreditAuthProcess.class);
    /**
     * Message keys passed to getFailedResponse when a lookup or application is refused offline, or
     * when an application times out waiting for a reply.
     */
    private static final String MESSAGE_KEY_ACCOUNT_LOOKUP_OFFLINE = "ACCOUNT_LOOKUP_OFFLINE";
    private static final String MESSAGE_KEY_APPLICATION_OFFLINE = "APPLICATION_OFFLINE";
    private static final String MESSAGE_KEY_RECEIVE_TIMEOUT = "RECEIVE_TIMEOUT";

    /**
     * Copies each key field of a transaction line id into a generic-storage id, so the XML stored
     * for that line can be loaded by makeResumeAuthRequest.
     */
    private static LineItemGenericStorageId getLineItemGenericStorageId(
        RetailTransactionLineItemId argLineId) {
        LineItemGenericStorageId storageId = new LineItemGenericStorageId();
        storageId.setOrganizationId(argLineId.getOrganizationId());
        storageId.setWorkstationId(argLineId.getWorkstationId());
        storageId.setRetailLocationId(argLineId.getRetailLocationId());
        storageId.setBusinessDate(argLineId.getBusinessDate());
        storageId.setTransactionSequence(argLineId.getTransactionSequence());
        // The line sequence is held as an object, so intValue unboxes it to the int the storage id
        // expects.
        storageId.setLineItemSequence(argLineId.getRetailTransactionLineItemSequence().intValue());
        return storageId;
    }

    /**
     * Largest day difference, as computed by DateUtils.dateDiff in handleLocalLookup, for which a
     * locally stored account is still trusted instead of doing a host lookup.
     */
    private final int LOCAL_ACCOUNT_DAYS = 2;

    @Inject
    private ICustomerHelper _customerHelper;
    @Inject
    private StationState _stationState;
    @Inject
    private TransDateProvider _transDateProvider;

    /** {@inheritDoc} */
    @Override
    public boolean isCancelAuthAllowed(IAuthRequest argRequest) {
        // Only a pending suspendable request that has a line item gets the extra check; every
        // other request goes straight to the parent rule.
        if(argRequest instanceof ISuspendableAuthRequest) {
            ISuspendableAuthRequest r = (ISuspendableAuthRequest)argRequest;
            IAuthorizableLineItem lineItem = r.getLineItem();
            if(r.isPending() && lineItem != null) {
                IPosTransaction tran = lineItem.getParentTransaction();
                // Scans every line of the transaction, including the request's own line. Void
                // lines and lines without an authorization code are skipped, and the first other
                // authorizable line found forbids cancelling.
                for (IRetailTransactionLineItem line : tran.getRetailTransactionLineItems()) {
                    if (line instanceof IAuthorizableLineItem) {
                        IAuthorizableLineItem aline = (IAuthorizableLineItem)line;
                        if (aline.getVoid() || StringUtils.isEmpty(aline.getAuthorizationCode())) {
                            continue;
                        }
                        return false;
                    }
                }
            }
        }
        return super.isCancelAuthAllowed(argRequest);
    }

    /**
     * Rebuilds a suspended request from the XML stored for an existing line item.
     *
     * @param argExistingLineId the id of the line holding the stored request
     * @param argNewLine the line item for the resumed request
     * @return the resumed request
     */
    public ISuspendableAuthRequest makeResumeAuthRequest(
        RetailTransactionLineItemId argExistingLineId,
        ICreditDebitTenderLineItem argNewLine)
        throws IOException, ParserConfigurationException, SAXException {
        // The stored XML's root element name picks which request class rebuilds itself. Any other
        // root ends in an IOException, the same exception type that getDocument uses for XML it
        // cannot parse.
        LineItemGenericStorageId id = getLineItemGenericStorageId(argExistingLineId);
        ILineItemGenericStorage genericStorage =
            DataFactory.getObjectById(id);
        String xml = genericStorage.getDataStorage();
        Document doc = getDocument(xml);
        Element rootElement = doc.getDocumentElement();
        String rootName = rootElement.getNodeName();
        if("AjbPrivateCreditApplicationRequest".equals(rootName)) {
            return AjbPrivateCreditApplicationRequest.fromXml(argNewLine, rootElement,
                _customerHelper);
        } else if("AjbPrivateCreditRequest".equals(rootName)) {
            return AjbPrivateCreditRequest.fromXml(argNewLine, rootElement);
        } else {
            throw new IOException("unexpected root [" + rootElement.getNodeName() + "]");
        }
    }

    /**
     * Process.
     * 
     * @param argRequest the arg request
     */
    @Override
    protected void doProcess(ITenderAuthRequest argRequest) {
        // Each branch below sets response, and every later step runs only while response is still
        // null. The order matters: a negative amount is handled first, then an invalid request,
        // then a reply to a prompt. Only after those does the request go offline or online.
        IAuthResponse response = null;
        // The flag is cleared before the prompt is built, so the same request doesn't prompt again
        // when it comes back with the entered information.
        if((argRequest instanceof AjbPrivateCreditRequest)
            && ((AjbPrivateCreditRequest)argRequest).needsPreAuthPrompt()) {
            ((AjbPrivateCreditRequest)argRequest).setNeedsPreAuthPrompt(false);
            response = handlePreauth(argRequest);
        } else if (isVoid(argRequest)) {
            response = handleVoid(argRequest);
        } else {
            if(NumberUtils.isNegative(argRequest.getAmount())) {
                response = handleNegativeAmount(argRequest);
            }
            if(response == null && !isValidRequest(argRequest)) {
                logger_.warn("invalid request [" + argRequest + "] for " + getAuthMethodCode());
                response = handleException(argRequest);
            }
            // handleMoreAuthInfoResponse can return null for a preauth prompt left blank. In that
            // case the request falls through to normal offline or online handling.
            if(response == null && argRequest.getMoreAuthInfo() != null) {
                response = handleMoreAuthInfoResponse(argRequest);
            }
            if(response == null) {
                if(isOffline()) {
                    response = handleOffline(argRequest);
                } else {
                    response = handleOnline(argRequest);
                }
            }
        }
        // The response is added and the line's approval flag updated before any application
        // follow-up, so the report and the local account save see the final result.
        argRequest.addResponse(response);
        updateLineApprovalFlag(argRequest.getLineItem(), response.isSuccess());
        if(argRequest instanceof IAjbPrivateCreditApplicationRequest) {
            IAjbPrivateCreditApplicationRequest appReq =
                (IAjbPrivateCreditApplicationRequest)argRequest;
            appReq.printReport();
            try {
                if(response.isSuccess()) {
                    // This cast relies on a successful application response implementing the
                    // application response type. Any failure in this block is caught below, only
                    // logged, and does not change the response already recorded.
                    IAjbPrivateCreditApplicationResponse appResponse =
                        (IAjbPrivateCreditApplicationResponse)response;
                    if(!StringUtils.isEmpty(appResponse.getAccountNumber())) {
                        // keep the new account locally so later lookups can use it
                        CustomerAccountId id = new CustomerAccountId();
                        id.setCustAccountId(appResponse.getAccountNumber());
                        // PRIVATE_LABEL is the same account code that handleLocalLookup queries,
                        // which is how records saved here are found again.
                        id.setCustAccountCode("PRIVATE_LABEL");
                        ICustomerAccount cat = DataFactory
                            .createObject(id, ICustomerAccount.class);
                        cat.setParty(appReq.getApplicationModel().getParty());
                        cat.setAccountBalance(appResponse.getApprovedAmount());
                        cat.setAccountSetupDate(_transDateProvider.getDate());
                        cat.setRetailLocationId(_stationState.getRetailLocationId());
                        DataFactory.makePersistent(cat);
                        // The applicant's party is saved only when it is new. An existing party is
                        // linked to the account without being persisted again here.
                        if(appReq.getApplicationModel().getParty().isNew()) {
                            DataFactory.makePersistent(appReq.getApplicationModel().getParty());
                        }
                    } else {
                        logger_.warn("No Account Number was available."
                            + "  Nothing was written to the cat_cust_acct table.");
                    }
                }
            } catch (Throwable ex) {
                logger_.error("CAUGHT EXCEPTION saving local account information", ex);
            }
        }
    }

    /**
     * Handle lookup.
     * 
     * @param argResponse the arg response
     */
    protected void handleLookup(AjbPrivateCreditResponse argResponse) {
        // lookup account information?
        if(argResponse.getActionCode() != IAjbResponse.AC_APPROVED) {
            // no, it wasn't approved
            getAuthLog().info("no lookup because not approved");
            return;
        }
        if((argResponse.getAccountInformation() != null)
            && argResponse.getAccountInformation().isAvailable()) {
            // no, we already have the info we need
            getAuthLog().info("no lookup because we already have all required information");
            return;
        }
        BigDecimal approvedAmount = argResponse.getApprovedAmount();
        // The approved amount is multiplied by 1.10 (110 with scale 2). For example, if 100.00 is
        // approved, the limit is 110.0000. A transaction total of 105.00 then needs no lookup,
        // while 120.00 goes on to a local or host lookup.
        BigDecimal max10PercentAmount = approvedAmount.multiply(BigDecimal.valueOf(110L, 2));
        IAjbRequest ajbRequest = (IAjbRequest)argResponse.getRequest();
        IAuthorizableLineItem lineItem = ajbRequest.getLineItem();
        IPosTransaction parentTransaction = lineItem.getParentTransaction();
        BigDecimal tranTotal = parentTransaction.getTotal();
        if(!NumberUtils.isGreaterThan(tranTotal, max10PercentAmount)) {
            // no, 10% is sufficient
            getAuthLog().info("no lookup because 10% is sufficient (tran amt" + tranTotal
                + ", max amt with 10% is " + max10PercentAmount);
            return;
        }
        // A recent local account record from this store is preferred to a host round trip. If it
        // is not usable, the method falls through to the remote lookup.
        if(handleLocalLookup(argResponse)) {
            // do we have local account information?
            // yes, we'll use it.
            return;
        }
        // lookup
        try {
            AjbPrivateCreditRequest pcRequest = (AjbPrivateCreditRequest)argResponse.getRequest();
            String acctNbr = argResponse.getAccountNumber();
            // The lookup is built from the original request and the account number returned in the
            // approval, then sent through the same communicator.
            IAuthRequest lookupRequest = pcRequest.getLookupRequest(this, acctNbr);
            IAuthResponse lookupResponse = getAuthCommunicator().sendRequest(lookupRequest);
            // Only a response that carries account information is attached. Any other response
            // type is logged, and the approval goes back without account details.
            if(lookupResponse instanceof IAccountInformation) {
                argResponse.setAccountInformation((IAccountInformation)lookupResponse);
            } else {
                logger_.warn("lookup returned response type:"
                    + ObjectUtils.getClassNameFromObject(lookupResponse));
            }
        } catch (Exception ex) {
            // Lookup failures are logged to both the auth log and the class logger and then
            // swallowed, so the approval stands even when the lookup fails.
            authLog_.error("CAUGHT EXCEPTION", ex);
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected IAuthResponse handleMoreAuthInfoResponse(ITenderAuthRequest argRequest) {
        IAuthInfo moreAuthInfo = argRequest.getMoreAuthInfo();
        // Only preauth prompts are handled here. A non-blank manual number turns into a manual
        // authorization, and all other info types go to the parent class.
        if("PREAUTH_MANUAL".equals(moreAuthInfo.getType())) {
            Object authNbr = getManualAuthNumber(moreAuthInfo);
            if(authNbr != null && !StringUtils.isEmpty(authNbr.toString())) {
                return handleManual(argRequest);
            }
            // no manual number entered; let the caller continue with normal processing
            return null;
        }
        return super.handleMoreAuthInfoResponse(argRequest);
    }

    /** {@inheritDoc} */
    @Override
    protected IAuthResponse handleOffline(ITenderAuthRequest argRequest) {
        // While offline, account lookups and applications fail at once with their own messages.
        // Other private credit requests follow the parent's offline handling.
        if(argRequest instanceof IAjbPrivateCreditAccountLookupRequest) {
            return getFailedResponse(argRequest, argRequest, MESSAGE_KEY_ACCOUNT_LOOKUP_OFFLINE);
        } else if(argRequest instanceof IAjbPrivateCreditApplicationRequest) {
            return getFailedResponse(argRequest, argRequest, MESSAGE_KEY_APPLICATION_OFFLINE);
        }
        return super.handleOffline(argRequest);
    }

    /** {@inheritDoc} */
    @Override
    protected IAuthResponse handleOnline(ITenderAuthRequest argRequest) {
        ITenderAuthRequest request;
        // A resumed suspendable request is not sent again as it is. It is replaced by its repoll
        // request, which is given the original host list so it reaches the same hosts.
        if(argRequest instanceof ISuspendableAuthRequest) {
            ISuspendableAuthRequest suspendableAuthRequest = (ISuspendableAuthRequest)argRequest;
            if(suspendableAuthRequest.isResumed()) {
                IAuthRequest repollRequest = suspendableAuthRequest.getRepollRequest(this);
                repollRequest.setHostList(argRequest.getHostList());
                request = (ITenderAuthRequest)repollRequest;
            } else {
                request = argRequest;
            }
        } else {
            request = argRequest;
        }
        IAuthResponse response = super.handleOnline(request);
        // Approved authorizations and duplicate-application responses may be filled in with
        // account information before they are returned. The overload is chosen by the response
        // type.
        if(response instanceof AjbPrivateCreditResponse) {
            handleLookup((AjbPrivateCreditResponse)response);
        } else if(response instanceof AjbPrivateCreditApplicationDuplicateResponse) {
            handleLookup((AjbPrivateCreditApplicationDuplicateResponse)response);
        }
        return response;
    }

    /**
     * Prompts for a manual preauthorization number.
     * 
     * @param argRequest the auth request
     * @return the auth response
     */
    protected IAuthResponse handlePreauth(ITenderAuthRequest argRequest) {
        // The standard manual-auth prompt is built first. Its message, info fields and input
        // fields are then repackaged through AuthInfo.forManualPreauth as a preauthorization
        // prompt.
        IFormattable message = getMessage(argRequest, "PREAUTH_MANUAL");
        IAuthInfo authInfo = getManualAuthInfoObject(argRequest, message);
        authInfo =
            AuthInfo.forManualPreauth(authInfo.getMessage(), authInfo.getInfoFields(),
                authInfo.getInputFields());
        // Returning a more-info-needed response sends the prompt back to the caller. The answer
        // arrives later through handleMoreAuthInfoResponse.
        return new AuthTenderMoreInfoNeededResponse(this, argRequest, authInfo);
    }

    /** {@inheritDoc} */
    @Override
    protected IAuthResponse handleReceiveTimeout(ITenderAuthRequest argRequest) {
        // A timed-out application fails with its own message. Other request types keep the
        // parent's timeout handling.
        if(argRequest instanceof IAjbPrivateCreditApplicationRequest) {
            return getFailedResponse(argRequest, argRequest, MESSAGE_KEY_RECEIVE_TIMEOUT);
        }
        return super.handleReceiveTimeout(argRequest);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        // Account lookup requests skip the parent's validation entirely and always count as valid.
        if(argRequest instanceof IAjbPrivateCreditAccountLookupRequest) {
            return true;
        }
        return super.isValidRequest(argRequest);
    }

    /**
     * Gets the document from a string.
     * 
     * @param argXml the xml string
     * @return the document
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private Document getDocument(String argXml) throws IOException {
        // Parser setup and parse errors are wrapped as the cause of an IOException, so callers
        // handle a single exception type. The raw XML is logged only when debug logging is on.
        try {
            return DomUtils.parseXml(argXml);
        } catch (ParserConfigurationException | SAXException ex) {
            if(logger_.isDebugEnabled()) {
                logger_.debug("CAUGHT EXCEPTION with " + argXml, ex);
            }
            IOException ioex = new IOException();
            ioex.initCause(ex);
            throw ioex;
        }
    }

    /**
     * Handle local lookup.
     * 
     * @param argResponse the response
     * @return true if we found valid local account information, false otherwise
     */
    private boolean handleLocalLookup(AjbPrivateCreditResponse argResponse) {
        // Returns true only after attaching account information from a stored PRIVATE_LABEL
        // account whose retail location matches this station and whose setup date is within
        // LOCAL_ACCOUNT_DAYS by dateDiff. Any exception, such as from a missing record, is logged
        // and gives false, so the caller falls back to a host lookup.
        try {
            String acctNbr = argResponse.getAccountNumber();
            CustomerAccountId id = new CustomerAccountId();
            id.setCustAccountId(acctNbr);
            id.setCustAccountCode("PRIVATE_LABEL");
            ICustomerAccount account = DataFactory.getObjectById(id);

            // Accounts opened at another store are not used, and the host lookup is done instead.
            if(account.getRetailLocationId() != _stationState.getRetailLocationId()) {
                logger_.warn("not using local information from account '"
                    + account.getCustAccountId() + "' because it was opened in store "
                    + account.getRetailLocationId());
                return false;
            }

            if(LOCAL_ACCOUNT_DAYS < DateUtils.dateDiff(CalendarField.DAY,
                _transDateProvider.getDate(), account.getAccountSetupDate())) {
                logger_.info("not using local information from account '"
                    + account.getCustAccountId() + "' because it was opened in store "
                    + account.getRetailLocationId());
                return false;
            }

            // The stored account is wrapped as the response's account information, which ends the
            // lookup without contacting the host.
            argResponse.setAccountInformation(new CustAccountInformation(account));
            return true;
        } catch (Throwable ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            return false;
        }
    }

    /**
     * Handles duplicate application.
     * 
     * @param argResponse the response
     */
    private void handleLookup(AjbPrivateCreditApplicationDuplicateResponse argResponse) {
        // For a duplicate application, the application request builds its own lookup, and the
        // result is sent through the communicator. Failures and unexpected response types are only
        // logged, and the duplicate response is returned without account information.
        AjbPrivateCreditApplicationRequest req =
            (AjbPrivateCreditApplicationRequest)argResponse.getRequest();
        IAuthRequest lookupRequest = req.getLookupRequest(this);
        try {
            IAuthResponse lookupResponse = getAuthCommunicator().sendRequest(lookupRequest);
            if(lookupResponse instanceof IAccountInformation) {
                argResponse.setAccountInformation((IAccountInformation)lookupResponse);
            } else {
                logger_.warn("lookup returned response type:"
                    + ObjectUtils.getClassNameFromObject(lookupResponse));
            }
        } catch (Exception ex) {
            authLog_.error("CAUGHT EXCEPTION", ex);
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }
}
