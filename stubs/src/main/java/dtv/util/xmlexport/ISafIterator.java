package dtv.util.xmlexport;
// Stand-in for the POS host's dtv.util.xmlexport.ISafIterator: iterates a SerializedXmlQueue's stored elements.

import java.util.Iterator;

public interface ISafIterator extends Iterator<SerializedXmlQueue.Element> {

    /** @return the element last returned by next() (null before the first next()) */
    SerializedXmlQueue.Element getCurrentElement();

    /** Removes the current element's file from the queue (an unrecoverable one is kept aside as "*.err"). */
    @Override
    void remove();
}
