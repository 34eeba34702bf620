package dtv.hardware.posprinting;
// Stand-in for the POS host's receipt stack dtv.hardware.posprinting.RcptStack (members the module calls).

import dtv.hardware.rcptbuilding.IRcpt;

/** The receipts of one print job. */
public class RcptStack {

    private final IRcpt[] rcpts_;

    public RcptStack(IRcpt[] argRcpts) {
        rcpts_ = (argRcpts == null) ? new IRcpt[0] : argRcpts;
    }

    public IRcpt[] getRcpts() {
        return rcpts_;
    }

    /** @return true if the stack holds at least one receipt */
    public boolean anyReceipts() {
        return rcpts_.length > 0;
    }
}
