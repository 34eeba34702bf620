package dtv.pos.iframework.op;

import dtv.pos.iframework.event.IXstEvent;

// Stand-in for the POS host's op that can be undone when the chain backs up.
public interface IReversibleOp {

    IOpResponse handleOpReverse(IXstEvent argEvent);

    boolean isApplicableToReverse();
}
