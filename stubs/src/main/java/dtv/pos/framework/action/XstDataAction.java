package dtv.pos.framework.action;

import dtv.pos.framework.event.XstEvent;
import dtv.pos.iframework.action.IXstActionKey;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.event.IXstEventType;

// Stand-in for the POS host's event of a chosen action, carrying the form's model or the entered value.
public class XstDataAction extends XstEvent implements IXstDataAction {

    /** The event type of chosen actions. */
    public static final IXstEventType DATA_ACTION = new IXstEventType() {
        @Override
        public String toString() {
            return "DATA_ACTION";
        }
    };

    private final IXstActionKey actionKey_;

    public XstDataAction(IXstActionKey argActionKey, Object argData) {
        super(DATA_ACTION, argData);
        actionKey_ = argActionKey;
    }

    @Override
    public IXstActionKey getActionKey() {
        return actionKey_;
    }

    @Override
    public String toString() {
        return "XstDataAction[" + actionKey_ + ", " + getData() + "]";
    }
}
