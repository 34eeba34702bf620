/*
 * Requests the SAF queue and the pending SAF queue from the queue manager for each enabled
 * authorization method code. The static flag makes this run once per class loader across all
 * worker instances.
 */
package dtv.tenderauth.impl.op;

import dtv.pos.framework.worker.WorkerAdapter;
import dtv.tenderauth.IAuthFactory;
import dtv.tenderauth.SafAuthQueueManager;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A worker for starting the SAF queues.
 *
 */
public class StartSafQueuesWorker extends WorkerAdapter {

    private static final Logger logger_ = LogManager.getLogger(StartSafQueuesWorker.class);

    private static final AtomicBoolean STARTED = new AtomicBoolean(false);

    @Inject
    private IAuthFactory _authFactory;

    @Inject
    private SafAuthQueueManager _safQueueManager;

    @Override
    protected void performWorkImpl() throws Exception {
        // compareAndSet lets a single call enter; the flag is never reset, so later runs do
        // nothing even if a queue request failed.
        if (STARTED.compareAndSet(false, true)) {
            for (String code : _authFactory.getAuthMethodCodes()) {
                if (_authFactory.isAuthProcessEnabled(code)) {
                    try {
                        _safQueueManager.getSafQueue(code);
                        _safQueueManager.getPendingSafQueue(code);
                    } catch (Exception ex) {
                        logger_.error("CAUGHT EXCEPTION", ex);
                    }
                }
            }
        }
    }

}
