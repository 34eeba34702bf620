package dtv.pos.framework.op;

import dtv.pos.framework.action.XstDataAction;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;

// Stand-in for the POS host's op that offers a list to choose from; the answer's data is the chosen element.
public abstract class AbstractListPromptOp extends AbstractPromptOp {

    /**
     * Shows the list; an empty list shows the empty-list prompt (or completes without one), and a single element
     * is chosen at once unless {@link #showListIfOne()}.
     */
    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        if (getOpState() != null) {
            return super.handleOpExec(argEvent);
        }
        Object[] list = getPromptList(argEvent);
        if ((list == null) || (list.length == 0)) {
            String emptyKey = getEmptyListPromptKey();
            return (emptyKey == null) ? HELPER.completeResponse() : HELPER.getPromptResponse(emptyKey);
        }
        setOpState(PROMPTING);
        if ((list.length == 1) && !showListIfOne()) {
            return handlePromptResponse(new XstDataAction(XstDataActionKey.ACCEPT, list[0]));
        }
        return HELPER.getListPromptResponse(getDefaultPromptKey(), list, getPromptArgs(argEvent));
    }

    protected abstract String getEmptyListPromptKey();

    protected abstract Object[] getPromptList(IXstEvent argEvent);

    protected boolean showListIfOne() {
        return true;
    }
}
