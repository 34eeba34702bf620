/*
 * Replays authorization requests held on a store-and-forward queue. Each queue element carries
 * serialized bytes, and decode rebuilds them into an XpaySilentForwardRequest, looking up the line
 * item and tender by id; for capture-void types it also regenerates the payload through the
 * tender's auth process. processImpl submits the rebuilt request to the auth process for the
 * element's auth method code, waits on a latch until a response listener fires, and then maps the
 * response's action code onto the element's retry and unrecoverable-error flags. On approval,
 * fields from the response are copied onto the credit/debit line, which is then persisted.
 */
package dtv.tenderauth.impl.xpay;

import dtv.data2.access.DataFactory;
import dtv.data2.access.IObjectId;
import dtv.data2.access.ObjectNotFoundException;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.event.IAuthResponseListener;
import dtv.tenderauth.impl.AbstractSafQueueProcessor;
import dtv.util.StringUtils;
import dtv.util.temp.InjectionHammer;
import dtv.util.xmlexport.SerializedXmlQueue;
import dtv.util.xmlexport.XmlSerializableByteArray;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trl.RetailTransactionLineItemId;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.trn.PosTransactionId;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * Process SAF'ed auth requests. If we get a definitive response, the SAF queue
 * entry is removed. If we do not get a definitive response, the request is left
 * on the SAF queue.
 */
@SuppressWarnings("serial")
public class XpaySafProcessor
    extends AbstractSafQueueProcessor<IAuthProcess> {

    /**
     * Used only by decode, to resolve the tender id read from the queued bytes.
     */
    @Inject private TenderHelper _tenderHelper;
    /**
     * Creates an instance of XpaySafProcessor.
     */
    public XpaySafProcessor() {
        // Passes a null process to the superclass; processImpl does not rely on it and looks up a
        // process by each element's auth method code instead.
        this(null);
    }

    /**
     * Creates an instance of XpaySafProcessor.
     * @param argProcess
     */
    public XpaySafProcessor(IAuthProcess argProcess) {
        super(argProcess);
        // Runs @Inject processing on this instance so that _tenderHelper is available to decode.
        InjectionHammer.forceAtInjectProcessing(this);
    }

    /**
     *{@inheritDoc}
     */
    @Override
    protected void processImpl(SerializedXmlQueue.Element argElement)
        throws Exception {
        // The queued request must be an XmlSerializableByteArray; any other type fails here with a
        // ClassCastException.
        XmlSerializableByteArray serialized =
            (XmlSerializableByteArray) argElement.getRequest();
        IAuthRequest req = decode(serialized.getBytes());
        // A latch of one lets this thread wait for the first response, which is reported through
        // the listener registered below rather than as a return value of processRequest.
        final CountDownLatch latch = new CountDownLatch(1);

        req.addResponseListener(new IAuthResponseListener() {
            @Override
            public void responseOccurred(final IAuthResponse argResponse) {
                latch.countDown();
            }
        });
        // The process comes from the element's own auth method code, so entries for different
        // methods can share one queue processor.
        IAuthProcess authProcess = AuthFactory.getInstance().getAuthProcess(argElement.getAuthMethodCode());
        authProcess.processRequest(req);
        // await has no timeout, so this thread waits until the listener reports a response.
        latch.await();
        // Only the first recorded response decides the outcome.
        IAuthResponse resp = req.getResponses()[0];

        // Responses that are not xpay responses fall to the else branch and stay queued for a
        // retry.
        if (resp instanceof IXpayAuthResponse) {
            IXpayAuthResponse authResponse = (IXpayAuthResponse) resp;
            switch (authResponse.getActionCode()) {
            case XpayConstants.AC_APPROVED:
                // Approved: no retry is needed. The line is updated from the response, and the
                // tokenization flag of the process that handled the request is passed along.
                argElement.setRetryAuthorization(false);
                this.updateLineForManual(req, resp,authProcess.isTokenizationEnabled());
                break;
            // definitive failures: do not retry
            case XpayConstants.AC_DECLINED:
            case XpayConstants.AC_REFERRAL:
            case XpayConstants.AC_XPAY_CONFIG_MISMATCH:
            case XpayConstants.AC_PICKUP:
            case XpayConstants.AC_REENTER:
            case XpayConstants.AC_USER_ABORT:
            case XpayConstants.AC_VALIDATION:
            case XpayConstants.AC_INSUFF_FUNDS:
            case XpayConstants.AC_CALLCENTER:
                argElement.setRetryAuthorization(false);
                // Besides stopping retries, these codes mark the element as an unrecoverable
                // error.
                argElement.setUnrecoverableError(true);
                break;
            // transient failures: leave on the queue for a retry
            case XpayConstants.AC_COMM_ERROR:
            case XpayConstants.AC_RETRY:
                argElement.setRetryAuthorization(true);
                break;
            // Any action code not listed above sets neither flag and is reported as an exception
            // that carries the code.
            default:
                throw new Exception("authorization failed with action code "
                    + authResponse.getActionCode());
            }
        } else {
            // A response of any other type is handled like a transient failure.
            argElement.setRetryAuthorization(true);
        }
    }

    /**
     * Copies each non-empty field of the credit response onto the line and persists the line only
     * if at least one field was copied; empty values leave the line's existing value untouched.
     * Example: a response with only a transaction identifier and an expiration date sets those two
     * values and calls makePersistent once.
     */
    protected void updateCreditDebitTenderLine(XpayCreditAuthResponse argResponse, IAuthorizableLineItem argTenderLineItem)
        throws Exception {
        ICreditDebitTenderLineItem creditLine = null;
        boolean updateLine = false;
        XpayCreditAuthResponse response = argResponse;
        // The cast throws a ClassCastException if the line item is not a credit/debit tender line.
        creditLine = (ICreditDebitTenderLineItem) argTenderLineItem;

        if (!StringUtils.isEmpty(response.getOrigLocalDateTime())) {
            creditLine.setOrigLocalDateTime(response.getOrigLocalDateTime());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getOrigTransmissionDateTime())) {
            creditLine.setOrigTransmissionDateTime(response.getOrigTransmissionDateTime());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getOrigSTAN())) {
            creditLine.setOrigSTAN(response.getOrigSTAN());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getTransactionIdentifier())) {
            creditLine.setTransactionIdentifier(response.getTransactionIdentifier());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getCVCErrorCode())) {
            creditLine.setCcvErrorCode(response.getCVCErrorCode());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getPOSEntryModeChange())) {
            creditLine.setPosEntryModeChange(response.getPOSEntryModeChange());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getPOSEntryMode())) {
            creditLine.setPosEntryMode(response.getPOSEntryMode());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getProcessingCode())) {
            creditLine.setProcessingCode(response.getProcessingCode());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getPOSAdditionalData())) {
            creditLine.setPosAdditionalData(response.getPOSAdditionalData());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getNetworkResultIndicator())) {
            creditLine.setNetworkResultIndicator(response.getNetworkResultIndicator());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getDiscoverResponseCode())) {
            // The Discover response code, transaction qualifier and source reason code have no
            // typed setter, so they are stored as named string properties on the line.
            creditLine.setStringProperty("DiscoverResponseCode",
                response.getDiscoverResponseCode());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getTransactionQualifier())) {
            creditLine.setStringProperty("TransactionQualifer",
                response.getTransactionQualifier());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getSourceReasonCode())) {
            creditLine.setStringProperty("SourceReasonCode",
                response.getSourceReasonCode());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getMerchantCategoryCode())) {
            creditLine.setMerchantCategoryCode(response.getMerchantCategoryCode());
            updateLine = true;
        }

        if (!StringUtils.isEmpty(response.getExpirationDate())) {
            creditLine.setExpirationDateString(response.getExpirationDate());
            updateLine = true;
        }

        // updateLine stays false when every field was empty, so a line with no changes is not
        // persisted.
        if (updateLine) {
            DataFactory.makePersistent(creditLine);
        }
    }

    /**
     * In processImpl this runs only for approved responses. When tokenization is enabled, token
     * information is cleared before any response fields are copied. A missing line or response
     * ends the method after that step, and only an XpayCreditAuthResponse copies fields.
     */
    protected void updateLineForManual(IAuthRequest request, IAuthResponse argResponse, Boolean isTokenizationEnabled) throws Exception {
    	
    	/**
    	 * Clear the token information on the line when tokenization is enabled.
    	 */
        if (isTokenizationEnabled && (request.getLineItem() != null)) {
        	((ICreditDebitTenderLineItem) request.getLineItem()).clearTokenInformation();
        } 

        IAuthorizableLineItem tenderLine = request.getLineItem();

        if (tenderLine == null || argResponse == null) {
            return;
        }

        if (argResponse instanceof XpayCreditAuthResponse) {
            updateCreditDebitTenderLine((XpayCreditAuthResponse) argResponse, tenderLine);
        }
    }

    /**
     * Reads the fields in the fixed order they were written: tender id, line item id, request type
     * name, tender usage code name, payload, and an optional actual request type. If the stream
     * ends before that last field, the resulting EOFException leaves the actual type null, so
     * entries written without it still decode.
     */
    private IAuthRequest decode(byte[] argBytes)
        throws IOException {
        ObjectInputStream in = new ObjectInputStream(
            new ByteArrayInputStream(argBytes));
        String tenderId = in.readUTF();
        String lineItemId = in.readUTF();
        AuthRequestType type = AuthRequestType.forName(in.readUTF());
        TenderUsageCodeType tenderUsageCode =
            TenderUsageCodeType.forName(in.readUTF());
        String payload = in.readUTF();
        AuthRequestType actualType = null;
        try {
            actualType = AuthRequestType.forName(in.readUTF());
        } catch (EOFException ex) { // NOPMD
            actualType = null;
        }
        // A line item that cannot be found becomes null instead of an error, and the request is
        // still built with that null line.
        IObjectId retailLineitem = new RetailTransactionLineItemId(lineItemId);
        IAuthorizableLineItem authLineItem;
        try {
            authLineItem = DataFactory.getObjectById(retailLineitem);
        } catch (ObjectNotFoundException ex) {
            authLineItem = null;
        }
        ITender tender = _tenderHelper.getTender(tenderId,
            "dtv.tenderauth.impl.xpay.XpaySafPayloadHelper.decode");

        // For capture-void and capture-void-refund requests with a found line item, the stored
        // payload is replaced. The line's parent transaction is reloaded first, and the void
        // payload is then rebuilt from the line.
        if (authLineItem != null
            && (AuthRequestType.CAPTURE_VOID_TENDER.equals(type)
            || AuthRequestType.CAPTURE_VOID_REFUND_TENDER.equals(type))) {
            authLineItem.setParentTransaction(getVoidRequestParentTransaction(
                lineItemId));
            payload =
                getSafVoidRequest(type, authLineItem, tender, tenderUsageCode);
        }
        // Uses the six-argument constructor so that the actual request type, possibly null,
        // travels with the request.
        return new XpaySilentForwardRequest(type, tender, tenderUsageCode,
            authLineItem, payload, actualType);
    }

    private String getSafVoidRequest(AuthRequestType argType,
                                     IAuthorizableLineItem argLineItem,
                                     ITender argTender,
                                     TenderUsageCodeType argTenderUsageCode) {
        // The process for the tender's configured auth method code must be an
        // AbstractXpayAuthProcess; any other type fails this cast.
        AbstractXpayAuthProcess authProcess =
            (AbstractXpayAuthProcess) AuthFactory.getInstance()
                                                 .getAuthProcess(argTender.
                                                        getOptions().
                                                        getAuthMethodCode());
        return authProcess.getSafVoidRequest(argType, argLineItem,
            argTenderUsageCode);
    }

    private IPosTransaction getVoidRequestParentTransaction(
        String argLineItemId) {
        // Builds a PosTransactionId from the same line item id string. The method returns null
        // when no transaction is found, and that null is then set as the line's parent
        // transaction.
        PosTransactionId posTransId = new PosTransactionId(argLineItemId);
        IPosTransaction posTrans;
        try {
            posTrans = DataFactory.getObjectById(posTransId);
        } catch (ObjectNotFoundException ex) {
            posTrans = null;
        }
        return posTrans;
    }
}
