/*
 * Holds one store-and-forward queue and one pending queue per auth method code, each made on first
 * request and then reused. Making the store-and-forward queue also starts a single daemon thread
 * that calls the method's process to clear that queue on a fixed delay. shutDownSafQueue stops
 * that thread and drops both cached queues. The directory and timings come from the process's
 * parameters, and all public methods share the instance lock.
 */
package dtv.tenderauth;

import dtv.util.DtvThreadFactory;
import dtv.util.FileUtils;
import dtv.util.common.CommonConstants;
import dtv.util.xmlexport.SerializedXmlQueue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the store-and-forward queue of each auth method, in the method's
 * <code>storeAndForwardDir</code>. Making a method's queue starts its forwarding: the process's
 * {@link IAuthProcess#clearStoreAndForwardQueue()} runs after <code>storeAndForwardProcessingStartDelaySeconds</code>
 * and then every <code>storeAndForwardProcessingIntervalSeconds</code>. The pending queue is the one the
 * process keeps, if any.
 */
public class SafAuthQueueManager {

    private static final Logger LOG = LogManager.getLogger(SafAuthQueueManager.class);

    /**
     * Keyed by auth method code and touched only inside the synchronized methods.
     */
    private final Map<String, SerializedXmlQueue> queues_ = new HashMap<>();
    private final Map<String, SerializedXmlQueue> pendingQueues_ = new HashMap<>();
    private final Map<String, ScheduledExecutorService> executors_ = new HashMap<>();

    public synchronized SerializedXmlQueue getPendingSafQueue(String argAuthMethodCode) {
        SerializedXmlQueue queue = pendingQueues_.get(argAuthMethodCode);
        if (queue == null) {
            // A null pending queue from the process is not cached, so each later call asks the
            // process again.
            queue = AuthFactory.getInstance().getAuthProcess(argAuthMethodCode).getPendingSafQueue();
            if (queue != null) {
                pendingQueues_.put(argAuthMethodCode, queue);
            }
        }
        return queue;
    }

    public synchronized SerializedXmlQueue getSafQueue(String argAuthMethodCode) {
        SerializedXmlQueue queue = queues_.get(argAuthMethodCode);
        if (queue == null) {
            IAuthProcess process = AuthFactory.getInstance().getAuthProcess(argAuthMethodCode);
            queue = new SerializedXmlQueue(argAuthMethodCode, getDirectory(process), "saf");
            queues_.put(argAuthMethodCode, queue);
            // Defaults to 10 seconds; zero or less schedules nothing, so the queue exists but is
            // not cleared on a timer.
            int interval = getSeconds(process, "storeAndForwardProcessingIntervalSeconds", 10);
            if (interval > 0) {
                ScheduledExecutorService executor =
                    Executors.newSingleThreadScheduledExecutor(DtvThreadFactory.makeForDaemons(argAuthMethodCode + "-SAF"));
                // The fixed delay counts from the end of each run. With the defaults, the first
                // clear runs 120 seconds after the queue is made, and each later one 10 seconds
                // after the previous one finishes.
                executor.scheduleWithFixedDelay(process::clearStoreAndForwardQueue,
                    getSeconds(process, "storeAndForwardProcessingStartDelaySeconds", 120), interval, TimeUnit.SECONDS);
                executors_.put(argAuthMethodCode, executor);
            }
            LOG.info("store-and-forward queue of " + argAuthMethodCode + " started");
        }
        return queue;
    }

    /** Stops forwarding the auth method's queue. */
    public synchronized void shutDownSafQueue(String argAuthMethodCode) {
        ScheduledExecutorService executor = executors_.remove(argAuthMethodCode);
        if (executor != null) {
            // shutdownNow also interrupts a clear in progress; once the entries are removed, the
            // next getSafQueue makes a new queue and schedules it again.
            executor.shutdownNow();
        }
        queues_.remove(argAuthMethodCode);
        pendingQueues_.remove(argAuthMethodCode);
    }

    private static File getDirectory(IAuthProcess argProcess) {
        Object dir = argProcess.getParameters().get("storeAndForwardDir", null, false);
        if (dir == null) {
            // Without storeAndForwardDir, the queue goes in a saf directory under the xstoredata
            // form of the temp file path; a File value is used as is, and anything else as a
            // trimmed path string.
            return new File(FileUtils.toXstoredataFile(new File(CommonConstants.getTempFilePath())), "saf");
        }
        return (dir instanceof File) ? (File)dir : new File(dir.toString().trim());
    }

    private static int getSeconds(IAuthProcess argProcess, String argName, int argDefault) {
        Object value = argProcess.getParameters().get(argName, null, false);
        // A value that is not an integer throws NumberFormatException out of getSafQueue.
        return (value == null) ? argDefault : Integer.parseInt(value.toString().trim());
    }
}
