package dtv.tenderauth.impl.xpay.transarmor;

import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthFactory;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ISafQueueProcessor;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.xpay.AbstractXpayAuthRequest;
import dtv.tenderauth.impl.xpay.XpayCreditAuthProcess;
import dtv.tenderauth.impl.xpay.XpaySafPayloadHelper;
import dtv.util.DtvThreadFactory;
import dtv.util.StringUtils;
import dtv.util.xmlexport.ISafIterator;
import dtv.util.xmlexport.SerializedXmlQueue;
import dtv.util.xmlexport.XmlSerializableByteArray;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;

/**
 * Xpay authorization process with functions specific to token and encrypted PAN messages.
 *
 */
@SuppressWarnings("serial") //Inherits Serialization warning
public class XpayTransArmorCreditAuthProcess extends XpayCreditAuthProcess {
    /**
     * Volatile so the unsynchronized null check in getPendingSafQueue sees a fully built queue
     * published by another thread.
     */
    private volatile SerializedXmlQueue _pendingSafQueue;

    private ScheduledExecutorService _pendingSafExecutor;
    private ScheduledFuture<?> _pendingScheduledProcessorHandle;
    private PendingSafQueueWorker _pendingSafQueueWorker;

    /**
     * {@inheritDoc}
     */
    @Override
    public SerializedXmlQueue getPendingSafQueue() throws RuntimeException {
        if (_pendingSafQueue == null) {
            // Use synchronized block to protect the variable initialization.
            synchronized (this) {
                // Re-check under the lock: another thread may have created the queue and started
                // the worker while this one waited.
                if (_pendingSafQueue != null) {
                    return _pendingSafQueue;
                }
                try {
                    // Store file extension as .saftmp to exclude this from the regular SAF iteration.
                    _pendingSafQueue = new SerializedXmlQueue(getAuthMethodCode(), getStoreAndForwardDir(), "saftmp");
                } catch (Exception ex) {
                    // The field stays null on failure, so a later call tries to create the queue
                    // again.
                    throw new RuntimeException(ex);
                }

                // With a zero or negative interval, or no processor, no worker is scheduled and
                // pending elements are never processed here.
                if (getStoreAndForwardProcessingInterval() > 0) {
                    ISafQueueProcessor processor = getSafQueueProcessor();
                    if (processor != null) {
                        DtvThreadFactory tf = DtvThreadFactory.makeForDaemons(getAuthMethodCode() + "-SAF-TMP");
                        _pendingSafExecutor = Executors.newSingleThreadScheduledExecutor(tf);
                        _pendingSafQueueWorker = new PendingSafQueueWorker();
                        // The worker and executor must be assigned before this call, since
                        // scheduling uses both fields.
                        startPendingSafQueueProcessing();
                    }
                }
            }
        }
        return _pendingSafQueue;
    }

    @Override
    public void updateStoreAndForwardQueue() {
        super.updateStoreAndForwardQueue();

        // Mark all pending elements as ready for processing
        ISafIterator iter = this.getPendingSafQueue().iterator();
        while (iter.hasNext()) {
            // Get the element
        	SerializedXmlQueue.Element element = iter.next();
            // If the element is not ready to process, make it ready.
            if (element != null && !element.isFileReadyToProcess()) {
                element.setFileReadyToProcess(true);
            }
        }
    }

    /**
     * Converts an authorization request using the request converter.
     *
     * @param argRequest the request to convert
     * @return the converted request
     */
    protected Object convertAuthRequest (IAuthRequest argRequest) {
        return getRequestConverter().convertRequest(argRequest);
    }

    /** {@inheritDoc} */
    @Override
    protected void copyTokenInformation(IAuthorizableLineItem argLineItem, IAuthResponse argResponse) {
        // An empty token is normalized to null so only a real token reaches the line item.
        String authorizationToken = !StringUtils.isEmpty(argResponse.getAuthorizationToken())
                ? argResponse.getAuthorizationToken() : null;
        if (argLineItem != null
                && !StringUtils.isEmpty(authorizationToken)
                && this.isTokenizationEnabled()) {
            if (argLineItem instanceof ICreditDebitTenderLineItem) {
                argLineItem.setAuthorizationToken(authorizationToken);
            }
        }
        // The expiration date is copied even when tokenization is disabled or no token came back.
        if (!StringUtils.isEmpty(argResponse.getExpirationDate()) && (argLineItem instanceof ICreditDebitTenderLineItem)) {
            ((ICreditDebitTenderLineItem)argLineItem).setExpirationDateString(argResponse.getExpirationDate());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected ISafQueueProcessor makeSafQueueProcessor() {
        return new XpayTransArmorSafProcessor(this);
    }

    /**
     * Schedule processing the pending SAF Queue.
     */
    protected void startPendingSafQueueProcessing() {
        // Both delays are in seconds. A fixed delay means the next run starts one interval after
        // the previous run ends, and each run handles at most one element.
        _pendingScheduledProcessorHandle = _pendingSafExecutor.scheduleWithFixedDelay(_pendingSafQueueWorker,
                getStoreAndForwardProcessingStartDelayInterval(), getStoreAndForwardProcessingInterval(), TimeUnit.SECONDS);
    }

    /**
     * Used to store a manual authorization in the store-and-forward queue.
     *
     * @param argRequest request
     * @return response from the authorization request
     */
    @Override
    protected IAuthResponse storeManualAuthForForwarding(ITenderAuthRequest argRequest) throws IOException {
        IAuthResponse response = (argRequest.getResponses() != null)
                ? argRequest.getResponses()[0] : null;

        // Without a token, a TOKEN_REQUEST is queued in the regular SAF queue instead of the
        // superclass's storage, and null is returned.
        if (response == null || StringUtils.isEmpty(response.getAuthorizationToken())) {
            // Storing a token request for later processing and returning null if response is null or
            // token is empty.
            AuthRequestType safRequestType = AuthRequestType.TOKEN_REQUEST;
            IAuthFactory fact = AuthFactory.getInstance();
            IAuthorizableLineItem lineItem = argRequest.getLineItem();
            AbstractXpayAuthRequest safRequest = (AbstractXpayAuthRequest) fact.makeAuthRequest(safRequestType, lineItem,
                    argRequest.getTenderUsageCode(), false);

            // If the factory builds no request, the superclass handles storage instead.
            if (safRequest != null) {
                // The capture type of the original request is encoded with the payload so
                // forwarding knows the intended operation.
                AuthRequestType actualType = getCaptureType(argRequest.getRequestType());
                // Mark the request as a voice authorization.
                safRequest.setVoiceAuth(true);
                // Converting the authorization request.
                String sReq = (String) getRequestConverter().convertRequest(safRequest);
                // Encoding request to be stored for SAF
                byte[] bytes = XpaySafPayloadHelper.encode(argRequest.getTender(), safRequestType, argRequest.getTenderUsageCode(),
                        lineItem, sReq, actualType);
                String id = makeSerializableId(lineItem);
                getSafQueue().store(new XmlSerializableByteArray(id, bytes));
                // Returning null since there is no response to return
                return null;
            }
        }
        // Store the request for forwarding and return the response.
        return super.storeManualAuthForForwarding(argRequest);
    }


    /**
     * Worker to process elements from the internal pending store-and-forward queue.
     * <p>
     * Each run processes one queued element. If the element's retry flag is set, the element is
     * kept and the processing is rescheduled; otherwise the element is removed from the queue.
     *
     */
    private class PendingSafQueueWorker implements Runnable {

        /* pp */ PendingSafQueueWorker() {
            super();
        }

        /**
         * Runs and processes the next element from the pending SAF queue.
         * @see java.lang.Runnable#run()
         **/
        @Override
        public void run() {
            try {
                ISafIterator iter = getPendingSafQueue().iterator();
                // Process the next element if one exists
                if (iter.hasNext()) {
                        // Process current element.
                    getSafQueueProcessor().process(iter.next());
                        // If retry authorization was set, schedule the processor again
                    if (iter.getCurrentElement().isRetryAuthorization()) {
                        // cancel(false) does not interrupt this running task. Rescheduling makes
                        // the retry wait the start delay instead of the regular interval, and the
                        // element stays queued for the next run.
                        _pendingScheduledProcessorHandle.cancel(false);
                        startPendingSafQueueProcessing();
                        return;
                    }
                    // Reached only when processing did not throw and no retry was requested, so
                    // each element is removed once it has been handled.
                    iter.remove();
                } else {
                    // This is called on every run that finds the queue empty, not only once.
                    getSafQueueProcessor().notifyEmpty();
                }
            } catch (Throwable ex) {
                // Catching Throwable keeps the schedule alive, because an exception escaping a
                // scheduleWithFixedDelay task stops all later runs. The element is not removed, so
                // it is tried again on the restarted schedule.
                LogManager.getLogger("SAF_QUEUE." + getAuthMethodCode()).error("CAUGHT EXCEPTION", ex);
                // Cancel the current schedule and restart the scheduler.
                _pendingScheduledProcessorHandle.cancel(false);
                startPendingSafQueueProcessing();
            }
        }
    }
}
