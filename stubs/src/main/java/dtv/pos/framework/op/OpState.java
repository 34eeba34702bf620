package dtv.pos.framework.op;

import dtv.pos.iframework.op.IOpState;

// Stand-in for the POS host's named op state; states are compared by identity.
public class OpState implements IOpState {

    private final String name_;

    public OpState(String argName) {
        name_ = argName;
    }

    @Override
    public String toString() {
        return name_;
    }
}
