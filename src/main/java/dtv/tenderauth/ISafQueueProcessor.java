package dtv.tenderauth;

import dtv.util.xmlexport.SerializedXmlQueue;

/**
 * Forwards the requests stored in a store-and-forward queue.
 */
public interface ISafQueueProcessor {

    /** Called when the queue is found empty. */
    void notifyEmpty();

    /** Forwards every stored request that is ready, removing each one that needs no retry. */
    void process(SerializedXmlQueue argQueue);

    /** Forwards one stored request; it is marked for a retry if it could not be forwarded. */
    void process(SerializedXmlQueue.Element argElement);
}
