/*
 * Runs as a daemon thread that reports evenly paced progress for one authorization request while
 * the real work is pending. The constructor fixes the range and pacing. run publishes the start
 * percentage, then sleeps one fixed interval per point and publishes each next percentage until it
 * reaches the end, a stop is requested or the thread is interrupted.
 */
package dtv.tenderauth.impl.event;

import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.tenderauth.IAuthRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Daemon thread that steadily raises the reported progress of an authorization request.
 */
public class AuthStatusUpdater extends Thread {
    private static final Logger logger_ = LogManager.getLogger(AuthStatusUpdater.class);
    /**
     * Shared counter that gives each updater thread a numbered name; it is incremented once per
     * construction.
     */
    private static int threadIndex_ = 0;

    private final IAuthRequest request_;
    private final IFormattable msg_;
    private final RequestAttributes requestAttributes_;
    private final int expectedWaitMillis_;
    private final int startPercent_;
    private final int endPercent_;

    /**
     * Volatile so that a flag written by requestStop on another thread is seen by the running
     * loop.
     */
    private volatile boolean stopRequested_;

    public AuthStatusUpdater(IAuthRequest argRequest, IFormattable argMessage,
            int argExpectedWaitMillis, int argStartPercent, int argEndPercent,
            RequestAttributes argRequestAttributes) {
        super("AuthStatusUpdater-" + ++threadIndex_);
        // Requires a strictly rising range, which keeps steps in run above zero so the division
        // there cannot divide by zero.
        if (argEndPercent <= argStartPercent) {
            throw new IllegalArgumentException("start must be before end (" + argStartPercent + ">=" + argEndPercent + ")");
        }
        if (logger_.isInfoEnabled()) {
            logger_.info("going from " + argStartPercent + " to " + argEndPercent
                    + " for " + argExpectedWaitMillis + " ms with message '"
                    + argMessage.toString(OutputContextType.LOG) + "'");
        }
        request_ = argRequest;
        msg_ = argMessage;
        expectedWaitMillis_ = argExpectedWaitMillis;
        startPercent_ = argStartPercent;
        endPercent_ = argEndPercent;
        requestAttributes_ = argRequestAttributes;
        // Daemon status lets the JVM exit without waiting for an unfinished updater.
        setDaemon(true);
    }

    /**
     * Retrieves the requestAttributes
     *
     * @return the requestAttributes
     */
    public RequestAttributes getRequestAttributes() {
        return requestAttributes_;
    }

    /**
     * Tells this thread to stop generating auth status events.
     */
    public void requestStop() {
        stopRequested_ = true;
    }

    /**
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        if (request_ == null) {
            return;
        }
        // Binds the given Spring request attributes to this thread so that listeners called from
        // here can reach them through RequestContextHolder.
        RequestContextHolder.setRequestAttributes(requestAttributes_);
        request_.notifyStatusListeners(new AuthStatus(msg_, startPercent_));
        int steps = endPercent_ - startPercent_;
        // Integer division: a 2000 ms wait from 10 to 30 gives 20 steps of 100 ms each, while a
        // wait shorter than the step count gives 0 ms sleeps.
        int stepMillis = expectedWaitMillis_ / steps;
        int currentPercent = startPercent_;
        while (!stopRequested_) {
            if (currentPercent >= endPercent_) {
                break;
            }
            try {
                Thread.sleep(stepMillis);
                // Checked again after the sleep so that a stop requested during it sends no
                // further event.
                if (!stopRequested_) {
                    request_.notifyStatusListeners(new AuthStatus(msg_, ++currentPercent));
                }
            } catch (InterruptedException ex) {
                break;
            }
        }

    }

}
