package dtv.tenderauth;

import dtv.pos.iframework.IPersistablesBag;

/**
 * A request whose authorization may stay pending at the host, so that the transaction is suspended and the
 * request is resumed later by polling its status.
 */
public interface ISuspendableAuthRequest extends ITenderAuthRequest {

    IAuthRequest getRepollRequest(IAuthProcess argProcess);

    boolean isPending();

    boolean isResumed();

    boolean isSuspending();

    /** Marks the request as one that is not polled again. */
    void setNoRepoll();

    void setPending(boolean argPending);

    void setSuspending(boolean argSuspending);

    void suspend(IPersistablesBag argBag);
}
