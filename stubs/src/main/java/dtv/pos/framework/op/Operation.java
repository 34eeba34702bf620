package dtv.pos.framework.op;

import dtv.i18n.FormattableFactory;
import dtv.pos.framework.scope.DefaultScope;
import dtv.pos.framework.scope.TransactionScope;
import dtv.pos.framework.scope.ValueKey;
import dtv.pos.framework.systemcycle.TransDateProvider;
import dtv.pos.iframework.IModeController;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.IOpState;
import dtv.pos.iframework.security.StationState;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// Stand-in for the POS host's op base class: the host calls isOperationApplicable, then handleOpExec with each
// event until the op is done. Scoped values live in the DefaultScope that the ops of the chain share.
public abstract class Operation {

    private static final Logger LOG = LogManager.getLogger(Operation.class);

    protected static final OpResponseHelper HELPER = new OpResponseHelper();

    @Inject
    protected TransactionScope _transactionScope;
    @Inject
    protected StationState _stationState;
    @Inject
    protected FormattableFactory _formattables;
    @Inject
    protected TransDateProvider _transDateProvider;
    @Inject
    protected Provider<IModeController> _modeProvider;
    @Inject
    private DefaultScope _scope;

    private IOpState opState_;
    private boolean complete_;

    public abstract IOpResponse handleOpExec(IXstEvent argEvent);

    /** @return whether the host marked this op done */
    public boolean isComplete() {
        return complete_;
    }

    public boolean isOperationApplicable() {
        return true;
    }

    /** @return where the op was configured, for messages: the register names its ops on its command line */
    public String getSourceDescription() {
        return getClass().getSimpleName() + " on the register's command line";
    }

    /** Called by the host when the op is done, or starts again. */
    public void setComplete(boolean argComplete) {
        complete_ = argComplete;
    }

    /** Takes a parameter from the chain's configuration. */
    public void setParameter(String argName, String argValue) {
        LOG.warn("unexpected parameter " + argName + "=" + argValue + " for " + getClass().getName());
    }

    protected void clearScopedValue(ValueKey<?> argKey) {
        _scope.clearValue(argKey);
    }

    protected IOpState getOpState() {
        return opState_;
    }

    protected <T> T getScopedValue(ValueKey<T> argKey) {
        return _scope.getValue(argKey);
    }

    protected void setOpState(IOpState argState) {
        opState_ = argState;
    }

    protected <T> void setScopedValue(ValueKey<T> argKey, T argValue) {
        _scope.setValue(argKey, argValue);
    }
}
