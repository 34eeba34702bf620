package dtv.tenderauth.impl;

import dtv.tenderauth.ISafQueueProcessor;
import dtv.util.xmlexport.ISafIterator;
import dtv.util.xmlexport.SerializedXmlQueue;

import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the store-and-forward processors: walks the queue and forwards each element that is ready.
 *
 * @param <T> the type of the process the elements are forwarded through
 */
public abstract class AbstractSafQueueProcessor<T>
    implements ISafQueueProcessor, Serializable
{
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LogManager.getLogger(AbstractSafQueueProcessor.class);

    private final transient T authProcess_;

    protected AbstractSafQueueProcessor(T argAuthProcess)
    {
        authProcess_ = argAuthProcess;
    }

    @Override
    public void notifyEmpty()
    {}

    @Override
    public void process(SerializedXmlQueue argQueue)
    {
        ISafIterator iter = argQueue.iterator();
        if (!iter.hasNext()) {
            notifyEmpty();
            return;
        }
        while (iter.hasNext()) {
            SerializedXmlQueue.Element element = (SerializedXmlQueue.Element)iter.next();
            if (!element.isFileReadyToProcess()) {
                continue;
            }
            process(element);
            if (!element.isRetryAuthorization()) {
                iter.remove();
            }
        }
    }

    @Override
    public void process(SerializedXmlQueue.Element argElement)
    {
        try {
            processImpl(argElement);
        }
        catch (Exception ex) {
            LOG.error("CAUGHT EXCEPTION forwarding " + argElement, ex);
            argElement.setRetryAuthorization(true);
        }
    }

    protected T getAuthProcess()
    {
        return authProcess_;
    }

    /**
     * Forwards one element; it sets the element's retry flag when the element must stay on the queue.
     *
     * @param argElement the element
     * @throws Exception if forwarding failed; the element stays on the queue
     */
    protected abstract void processImpl(SerializedXmlQueue.Element argElement)
        throws Exception;
}
