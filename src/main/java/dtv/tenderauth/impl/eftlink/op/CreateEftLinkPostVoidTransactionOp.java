/*
 * Operation that waits about one second on the calling thread, then reports completion whatever
 * event it receives.
 */
package dtv.tenderauth.impl.eftlink.op;

import dtv.pos.framework.op.Operation;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;

public class CreateEftLinkPostVoidTransactionOp extends Operation {
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        try {
            // An interrupt ends the wait early, and completion is still returned.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Ignore
        }
        return HELPER.completeResponse();
    }
}
