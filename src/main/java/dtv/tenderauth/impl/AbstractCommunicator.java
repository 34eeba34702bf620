/*
 * Runs one request at a time through the subclass's sendRequestImpl, keeping it in a field for the
 * length of that call. Parameters given to setParameter set the hosts, the receive timeout and the
 * expected time of the connect, send and wait stages. calculateProgressPercents turns those times
 * into the percentages where each stage ends, which subclasses pass to setStatus to drive an
 * AuthStatusUpdater. Cancelling goes through getCommAborter, by default the DefaultCommCallback,
 * whose flag checkUserCancelled reads.
 */
package dtv.tenderauth.impl;

import dtv.hardware.auth.UserCancelledException;
import dtv.i18n.IFormattable;
import dtv.tenderauth.HostList;
import dtv.tenderauth.IAuthCommunicator;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.IAuthRequestConverter;
import dtv.tenderauth.IAuthResponseConverter;
import dtv.tenderauth.ReceiveTimeoutException;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.event.AuthStatusUpdater;
import dtv.util.IHasParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Base of the communicators: the configured hosts and timeouts, the request being sent, cancelling, and the
 * progress shown while a request is on its way. Parameters: <code>communicatorHosts</code> (a list) or
 * <code>communicatorHost</code>, <code>receiveTimeoutMillis</code>, and <code>progressConnectMillis</code>,
 * <code>progressSendingMillis</code>, <code>progressWaitMillis</code> (how long each stage is expected to take).
 */
public abstract class AbstractCommunicator
    implements IAuthCommunicator, IHasParameters
{
    private static final Logger LOG = LogManager.getLogger(AbstractCommunicator.class);

    private IAuthProcess authProcess_;
    private IAuthRequestConverter requestConverter_;
    private IAuthResponseConverter responseConverter_;
    private Consumer<String> recentCommsConsumer_;
    private List<String> hosts_;
    private IAuthRequest request_;
    private AuthStatusUpdater statusUpdater_;
    /**
     * One callback per communicator; it is an inner-class instance, so it belongs to this
     * communicator.
     */
    private final DefaultCommCallback commCallback_ = new DefaultCommCallback();
    /**
     * Defaults are a 30-second receive timeout and expected stage times of 1 s to connect, 1 s to
     * send and 10 s to wait.
     */
    private int receiveTimeoutMillis_ = 30000;
    private int progressConnectMillis_ = 1000;
    private int progressSendingMillis_ = 1000;
    private int progressWaitMillis_ = 10000;
    /**
     * These stay 0 until calculateProgressPercents runs.
     */
    private int progressConnectPercent_;
    private int progressSendingPercent_;
    private int progressWaitPercent_;

    @Override
    public void abortCommunications()
    {
        getCommAborter().abortCommunications();
    }

    @Override
    public final IAuthResponse sendRequest(IAuthRequest argRequest)
        throws UserCancelledException, ReceiveTimeoutException
    {
        // Stored so that getRequest returns it while sendRequestImpl runs; the field holds a
        // single request.
        request_ = argRequest;
        try {
            return sendRequestImpl();
        }
        finally {
            // Cleared in finally, so after a send, even a failed or cancelled one, getRequest
            // returns null.
            request_ = null;
        }
    }

    @Override
    public void setAuthProcess(IAuthProcess argProcess)
    {
        authProcess_ = argProcess;
    }

    @Override
    public void setParameter(String argName, Object argValue)
    {
        if ("communicatorHosts".equalsIgnoreCase(argName)) {
            // Each host setting builds a new list, so whichever of communicatorHosts or
            // communicatorHost comes last replaces the other; the value must be a List or the cast
            // throws ClassCastException.
            hosts_ = new ArrayList<>();
            for (Object host : (List<?>)argValue) {
                hosts_.add(host.toString().trim());
            }
        }
        else if ("communicatorHost".equalsIgnoreCase(argName)) {
            hosts_ = new ArrayList<>();
            hosts_.add(argValue.toString().trim());
        }
        else if ("receiveTimeoutMillis".equalsIgnoreCase(argName)) {
            // A value that is not an integer makes parseInt throw NumberFormatException.
            receiveTimeoutMillis_ = Integer.parseInt(argValue.toString().trim());
        }
        else if ("progressConnectMillis".equalsIgnoreCase(argName)) {
            progressConnectMillis_ = Integer.parseInt(argValue.toString().trim());
        }
        else if ("progressSendingMillis".equalsIgnoreCase(argName)) {
            progressSendingMillis_ = Integer.parseInt(argValue.toString().trim());
        }
        else if ("progressWaitMillis".equalsIgnoreCase(argName)) {
            progressWaitMillis_ = Integer.parseInt(argValue.toString().trim());
        }
        else {
            // Unknown names are only logged at debug level, not rejected.
            LOG.debug("parameter " + argName + " is not used by " + getClass().getName());
        }
    }

    @Override
    public void setRecentCommsProcesser(Consumer<String> argConsumer)
    {
        recentCommsConsumer_ = argConsumer;
    }

    @Override
    public void setRequestConverter(IAuthRequestConverter argConverter)
    {
        requestConverter_ = argConverter;
    }

    @Override
    public void setResponseConverter(IAuthResponseConverter argConverter)
    {
        responseConverter_ = argConverter;
    }

    /** Splits the expected time of a request into the percentages at which its three stages end. */
    protected void calculateProgressPercents()
    {
        // Integer arithmetic: with the defaults the total is 12000, connect ends at max(1,
        // 100000/12000) = 8, sending at max(9, 200000/12000 = 16) = 16, and waiting at 100. A
        // total of 0 throws ArithmeticException.
        int total = progressConnectMillis_ + progressSendingMillis_ + progressWaitMillis_;
        // At least 1, so the connect stage starting at 0 has a range that setStatus accepts.
        progressConnectPercent_ = Math.max(1, progressConnectMillis_ * 100 / total);
        // Kept above the connect percentage so the sending stage never gets an empty range, even
        // when the sending time rounds to nothing.
        progressSendingPercent_ = Math.max(progressConnectPercent_ + 1, (progressConnectMillis_ + progressSendingMillis_) * 100 / total);
        progressWaitPercent_ = 100;
    }

    /**
     * @throws ReceiveTimeoutException if the given time has passed
     */
    protected void checkTimeout(long argTimeoutTime)
    {
        // The argument is an absolute time in epoch milliseconds, such as the start time plus
        // getReceiveTimeoutMillis; equal to it does not yet count as late.
        if (System.currentTimeMillis() > argTimeoutTime) {
            throw new ReceiveTimeoutException("no reply from the host in time");
        }
    }

    /**
     * @throws UserCancelledException if the communication was aborted
     */
    protected void checkUserCancelled()
        throws UserCancelledException
    {
        if (getCommCallback().isCommunicationAborted()) {
            throw new UserCancelledException("communication aborted");
        }
    }

    protected IAuthProcess getAuthProcess()
    {
        return authProcess_;
    }

    /** @return what aborts the communication in progress; by default the comm callback */
    protected ICommAborter getCommAborter()
    {
        // Subclasses may override this to abort through their own means.
        return commCallback_;
    }

    /** @return the callback that records whether the communication was aborted */
    protected DefaultCommCallback getCommCallback()
    {
        ICommAborter aborter = getCommAborter();
        // If getCommAborter returns another kind of aborter, the built-in callback is returned
        // instead.
        return (aborter instanceof DefaultCommCallback) ? (DefaultCommCallback)aborter : commCallback_;
    }

    /** @return a new list of the configured hosts, or <code>null</code> if none are configured */
    protected HostList getHostList()
    {
        // A new HostList on each call, so each request walks its own list.
        return (hosts_ == null) ? null : new HostList(hosts_);
    }

    /** @return the request converted by the request converter */
    protected String getPayload(IAuthRequest argRequest)
    {
        // The request converter must produce a String here, or the cast throws ClassCastException.
        return (String)getRequestConverter().convertRequest(argRequest);
    }

    protected int getProgressConnectMillis()
    {
        return progressConnectMillis_;
    }

    protected int getProgressConnectPercent()
    {
        return progressConnectPercent_;
    }

    protected int getProgressSendingMillis()
    {
        return progressSendingMillis_;
    }

    protected int getProgressSendingPercent()
    {
        return progressSendingPercent_;
    }

    protected int getProgressWaitMillis()
    {
        return progressWaitMillis_;
    }

    protected int getProgressWaitPercent()
    {
        return progressWaitPercent_;
    }

    protected int getReceiveTimeoutMillis()
    {
        return receiveTimeoutMillis_;
    }

    /** @return the request being sent */
    protected IAuthRequest getRequest()
    {
        return request_;
    }

    protected IAuthRequestConverter getRequestConverter()
    {
        return requestConverter_;
    }

    protected IAuthResponseConverter getResponseConverter()
    {
        return responseConverter_;
    }

    protected AuthStatusUpdater getStatusUpdater()
    {
        return statusUpdater_;
    }

    /** Writes a line to the record of recent communication. */
    protected void log(Object argMessage)
    {
        LOG.debug(argMessage);
        // The consumer is optional; String.valueOf turns a null message into the text "null".
        if (recentCommsConsumer_ != null) {
            recentCommsConsumer_.accept(String.valueOf(argMessage));
        }
    }

    protected void log(String argMessage, Throwable argThrowable)
    {
        log(argMessage + ": " + argThrowable);
    }

    protected void log(Throwable argThrowable, org.apache.log4j.Level argLevel)
    {
        log(argLevel + ": " + argThrowable);
    }

    /**
     * Sends the request returned by {@link #getRequest()} and returns the host's response.
     */
    protected abstract IAuthResponse sendRequestImpl()
        throws UserCancelledException, ReceiveTimeoutException;

    /**
     * Shows the progress of the request moving from one percentage to another over the expected time.
     */
    protected void setStatus(IAuthRequest argRequest, IFormattable argMessage, int argExpectedMillis,
        int argFromPercent, int argToPercent)
    {
        // The previous stage's updater is stopped first, so a new stage does not run alongside it.
        if (statusUpdater_ != null) {
            statusUpdater_.requestStop();
            statusUpdater_ = null;
        }
        // A null message or a range that does not increase only stops the current updater, which
        // makes this a way to end the progress display.
        if ((argMessage == null) || (argToPercent <= argFromPercent)) {
            return;
        }
        // Hands the calling thread's RequestContextHolder attributes to the updater, which runs on
        // its own thread once started.
        statusUpdater_ = new AuthStatusUpdater(argRequest, argMessage, argExpectedMillis, argFromPercent, argToPercent,
            RequestContextHolder.getRequestAttributes());
        statusUpdater_.start();
    }

    protected void setStatusUpdater(AuthStatusUpdater argUpdater)
    {
        statusUpdater_ = argUpdater;
    }

    /**
     * Aborts the communication in progress.
     */
    public interface ICommAborter
    {
        void abortCommunications();
    }

    /**
     * Records whether the communication in progress was aborted.
     */
    public class DefaultCommCallback
        implements ICommAborter
    {
        /**
         * Volatile so that an abort set on another thread is seen by the thread doing the send.
         */
        private volatile boolean aborted_ = false;

        @Override
        public synchronized void abortCommunications()
        {
            aborted_ = true;
        }

        public boolean isCommunicationAborted()
        {
            return aborted_;
        }

        public void setNotCancelled()
        {
            // After an abort the flag stays set until this is called, so every later
            // checkUserCancelled throws until then.
            aborted_ = false;
        }
    }
}
