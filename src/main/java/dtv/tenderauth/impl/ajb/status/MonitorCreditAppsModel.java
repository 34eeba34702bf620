/*
 * A form edit model that keeps retrying pended credit applications until each one reaches a final
 * answer. The constructor builds the message, percent and list fields and loads the current
 * statuses. start() launches a daemon ProcessingThread that waits an initial delay and then, in
 * each cycle, passes every list row to updateOne, saves the list and waits again. Status updates
 * from running requests and from the wait loop all go through statusListener_, which stores the
 * latest status for getMessage and getPercentComplete and posts STATUS_CHANGED. exiting() stops
 * the thread, waits for it and saves the list one last time.
 */
package dtv.tenderauth.impl.ajb.status;

import dtv.i18n.IFormattable;
import dtv.pos.framework.form.BasicEditModel;
import dtv.pos.framework.form.EditModelField;
import dtv.pos.iframework.form.IEditModelField;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.IAuthFactory;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.ISuspendableAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.event.IAuthStatus;
import dtv.tenderauth.event.IAuthStatusListener;
import dtv.tenderauth.impl.ajb.IAjbResponse;
import dtv.tenderauth.impl.event.AuthStatus;
import dtv.tenderauth.impl.event.SynchronousAuthResponseListener;
import dtv.ui.model.ICombinedListModel;
import dtv.ui.model.IListModel;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MonitorCreditAppsModel extends BasicEditModel {

    private static final Logger logger_ = LogManager.getLogger(MonitorCreditAppsModel.class);
    /**
     * Counter used only to give each ProcessingThread a distinct name; it is incremented before
     * use, so the first thread is named "MonitorCreditAppsModel-1".
     */
    private static int threadIndex_;

    /**
     * Returns elapsed time as a percentage of the whole wait; for example, with a start of 1000,
     * an end of 3000 and a current time of 2000, it returns (100 * 1000) / 2000 = 50. pause calls
     * it only while the end time is still ahead, so total is positive there.
     */
    protected static int calcWaitPercent(long argWaitStartTime, long argWaitEndTime) {
        long total = argWaitEndTime - argWaitStartTime;
        long current = System.currentTimeMillis() - argWaitStartTime;
        return (int) ((100 * current) / total);
    }

    private final IAuthResponse authResponse_ = null;

    private final CreditAppStatusListModel listModel_;
    private final IEditModelField<Integer> percentField_;
    private final IEditModelField<IFormattable> messageField_;
    private final IFormattable message_;
    private final int initialDelayMillis_;
    private final int cycleDelayMillis_;
    private final int maximumCycleCount_;
    private IAuthStatus authStatus_;

    /**
     * Single sink for status: it is called by auth requests during updateOne and by the processing
     * thread during pauses and at shutdown, so authStatus_ always holds the latest status from
     * either source.
     */
    private final IAuthStatusListener statusListener_ = new IAuthStatusListener() {

        @Override
        public void statusChanged(IAuthStatus argStatus) {
            authStatus_ = argStatus;
            events_.post(STATUS_CHANGED, argStatus);
        }
    };

    private ProcessingThread processingThread_;

    /**
     * Creates a new {@code MonitorCreditAppsModel} instance.
     *
     */
    public MonitorCreditAppsModel(
            int argInitialDelayMillis,
            int argCycleDelayMillis,
            int argMaximumCycleCount,
            int argRetailLocationId
            ) {
        super(null, null);
        this.initialDelayMillis_ = argInitialDelayMillis;
        this.cycleDelayMillis_ = argCycleDelayMillis;
        this.maximumCycleCount_ = argMaximumCycleCount;

        message_ = FF.getTranslatable("_monitoringApplications");
        messageField_ = EditModelField.makeFieldDef(this, "message", IFormattable.class, 2);
        addField(messageField_);

        percentField_ = EditModelField.makeFieldDef(this, "percentComplete", Integer.class, 6);
        addField(percentField_);

        listModel_ = new CreditAppStatusListModel(argRetailLocationId);
        // The list is filled before the field state is initialized, so the list field starts with
        // the stored statuses.
        listModel_.updateStatuses();

        addField("listView", ICombinedListModel.class);
        initializeFieldState();
    }

    /**
     * @throws InterruptedException
     */
    public void exiting() throws InterruptedException {
        // Does nothing if start() was never called; clearing the reference at the end lets a later
        // start() create a fresh thread.
        if (processingThread_ != null) {
            processingThread_.requestExit();
            // Joining before saving keeps this save from overlapping a save the thread makes
            // inside pause. A failed save is logged and not rethrown.
            processingThread_.join();
            try {
                listModel_.save();
            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
            processingThread_ = null;
        }
    }

    /**
     * Returns {@link #authResponse_}
     *
     * @return response
     */
    public IAuthResponse getAuthResponse() {
        return authResponse_;
    }

    public ICombinedListModel<PendedAuthorizationModel> getListView() {
        return listModel_;
    }

    public IFormattable getMessage() {
        // Before the first status arrives, the fixed monitoring message is shown and the percent
        // getter below reports 0.
        return authStatus_ == null ? message_ : authStatus_.getMessage();
    }

    public Integer getPercentComplete() {
        return authStatus_ == null ? 0 : authStatus_.getPercentComplete();
    }

    public void setListView(ICombinedListModel<PendedAuthorizationModel> iclm) {
        // do nothing, list field is changed by working down in the list
    }

    public void setMessage(IFormattable newValue) {
        // do nothing, message is changed directly by this object
    }

    public void setPercentComplete(Integer newValue) {
        // do nothing, percent is changed directly by this object
    }

    public void start() {
        // A second call while the thread is still running does nothing; a new thread is created
        // only if none exists or the last one has finished.
        if (processingThread_ == null || !processingThread_.isAlive()) {
            processingThread_ = new ProcessingThread();
            processingThread_.start();
        }
    }

    /**
     * @param argPendedAuth
     * @throws InterruptedException
     */
    void updateOne(PendedAuthorizationModel argPendedAuth, int argIndex) throws InterruptedException {
        // Rows already READY are skipped, so each cycle only resubmits applications that still
        // lack a final answer.
        if (argPendedAuth.getStatus().equals(PendedCreditAuthorizationStatus.READY)) {
            return;
        }
        IAuthProcess authProcess = null;
        ISuspendableAuthRequest authRequest = null;
        IListModel listModel = listModel_.getModel();
        PendedAuthorizationModel pendedAuth = argPendedAuth;
        try {
            argPendedAuth.setActive(true);
            // The row is replaced by a copy that has the active flag set, so the list shows it as
            // CHECKING while it is processed. The copy shares the same authorization record, so a
            // status set on it below also changes the stored record.
            pendedAuth = argPendedAuth.makeCopy();
            listModel.setElement(argIndex, pendedAuth);

            authRequest = pendedAuth.getRequest();
            SynchronousAuthResponseListener responseListener = new SynchronousAuthResponseListener();
            authRequest.addResponseListener(responseListener);
            authRequest.addStatusListener(statusListener_);
            IAuthorizableTenderLineItem tenderLineItem = (IAuthorizableTenderLineItem) authRequest.getLineItem();
            ITender tender = tenderLineItem.getTender();
            String authMethodCode = tender.getOptions().getAuthMethodCode();

            IAuthFactory AF = AuthFactory.getInstance();
            authProcess = AF.getAuthProcess(authMethodCode);
            authProcess.processRequest(authRequest);
            IAuthResponse response = responseListener.getResponse();
            // Both listeners are removed once the response is read, so callbacks for this request
            // stop reaching this model.
            authRequest.removeStatusListener(statusListener_);
            authRequest.removeResponseListener(responseListener);
            if (response instanceof IAjbResponse) {
                IAjbResponse ajbResponse = (IAjbResponse) response;
                // these action codes mean the application has a final answer
                switch (ajbResponse.getActionCode()) {
                    case IAjbResponse.AC_NO_ACTION_CODE:
                    case IAjbResponse.AC_APPROVED:
                    case IAjbResponse.AC_DECLINED:
                    case IAjbResponse.AC_CALL_CENTER:
                    case IAjbResponse.AC_LINE_ISSUE:
                    case IAjbResponse.AC_FORMAT_ERROR:
                    case IAjbResponse.AC_NOT_SUPPORTED:
                    case IAjbResponse.AC_NO_OPEN_TO_BUY:
                    case IAjbResponse.AC_APPLICATION_DECLINED:
                    case IAjbResponse.AC_APPLICATION_CALL_CENTER:
                    case IAjbResponse.AC_APPLICATION_FORMAT_ERROR:
                    case IAjbResponse.AC_APPLICATION_DUPLICATE:
                        // Each action code listed above writes READY and the current time onto the
                        // shared record. Any other code leaves the status as it was, so the row is
                        // tried again in the next cycle.
                        pendedAuth.setApplicationStatus(PendedCreditAuthorizationStatus.READY);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // An interruption is passed on so the processing loop can react to an exit request.
            // Any other failure is only logged, and the cycle moves on to the next row.
            if (ex instanceof InterruptedException) {
                throw (InterruptedException) ex;
            }
            logger_.error("CAUGHT EXCEPTION", ex);
        } finally {
            // The request is cancelled whenever both the request and the process were obtained,
            // after a normal response as well as after a failure.
            if (authRequest != null && authProcess != null) {
                authProcess.cancelRequest(authRequest);
            }
            if (pendedAuth != null) {
                pendedAuth.setActive(false);
                // A fresh copy with the active flag cleared replaces the row, so it shows its
                // stored status again, which is READY if it was just set above.
                listModel.setElement(argIndex, pendedAuth.makeCopy());
            }
        }
    }

    private class ProcessingThread extends Thread {

        private final Logger _logger = LogManager.getLogger(ProcessingThread.class);

        private boolean exiting_;

        /**
         * Creates a new {@code ProcessingThread} instance.
         *
         */
        ProcessingThread() {
            super("MonitorCreditAppsModel-" + ++threadIndex_);
            // As a daemon thread, it does not keep the JVM running on its own.
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                // The initial wait does not save. If it is interrupted, the loop below still
                // checks exiting_ first, so an exit request made during the delay ends the thread
                // before any cycle runs.
                pause(initialDelayMillis_, false);
            } catch (InterruptedException ex) {
                _logger.warn("interrupted before really started", ex);
            }
            int cycleCount = 0;
            // A negative maximum means the cycles never stop on count; for example, a maximum of 3
            // runs three cycles, and 0 runs none.
            while (!exiting_
                    && (maximumCycleCount_ < 0 || cycleCount < maximumCycleCount_)) {
                ++cycleCount;
                try {
                    List<?> auths = listModel_.getModel().getElements();
                    for (int i = 0; i < auths.size(); ++i) {
                        PendedAuthorizationModel auth = (PendedAuthorizationModel) auths.get(i);

                        updateOne(auth, i);
                    }
                    pause(cycleDelayMillis_, true);
                } catch (Exception ex) {
                    if (ex instanceof InterruptedException) {
                        _logger.info("interrupted");
                    } else {
                        _logger.error("CAUGHT EXCEPTION", ex);
                    }
                }
            }
            // After the loop, a final status with an empty message and Integer.MAX_VALUE as its
            // percent is posted.
            AuthStatus authStatus = new AuthStatus(IFormattable.EMPTY, Integer.MAX_VALUE);
            statusListener_.statusChanged(authStatus);
        }

        /**
         * @param argPauseMillis
         * @throws InterruptedException
         */
        protected void pause(int argPauseMillis, boolean argSave) throws InterruptedException {
            // The end time is fixed before any save, so time spent saving counts toward the wait.
            long waitStartTime = System.currentTimeMillis();
            long waitEndTime = waitStartTime + argPauseMillis;
            if (argSave) {
                statusListener_.statusChanged(
                        new AuthStatus("_monitoringApplicationsSaving", 5));
                listModel_.save();
            }
            // Posts a waiting percentage about every 100 ms; for example, a 1000 ms wait gives
            // roughly ten updates. An interrupt makes sleep throw, which ends the wait early.
            while (waitEndTime > System.currentTimeMillis()) {
                int pct = calcWaitPercent(waitStartTime, waitEndTime);
                AuthStatus authStatus = new AuthStatus("_monitoringApplicationsWaiting", pct);
                statusListener_.statusChanged(authStatus);
                Thread.sleep(100);
            }
        }

        void requestExit() {
            _logger.info("exit requested");
            // The flag is set before the interrupt, so once the interrupted code returns to the
            // loop condition, it sees the exit request and stops.
            exiting_ = true;
            interrupt();
        }
    }
}
