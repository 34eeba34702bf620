package dtv.pos.framework.op;

import dtv.i18n.IFormattable;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;

// Stand-in for the POS host's op that shows a prompt (named by a String) and handles the answer.
public abstract class AbstractPromptOp extends Operation {

    protected static final OpState PROMPTING = new OpState("PROMPTING");

    public abstract String getDefaultPromptKey();

    public abstract IOpResponse handlePromptResponse(IXstEvent argEvent);

    /** Shows the prompt first; then hands an action to {@link #handleDataAction}, any other event to the prompt response. */
    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        if (getOpState() == null) {
            setOpState(PROMPTING);
            return HELPER.getPromptResponse(getDefaultPromptKey(), getPromptArgs(argEvent));
        }
        if (argEvent instanceof IXstDataAction) {
            return handleDataAction((IXstDataAction)argEvent);
        }
        return handlePromptResponse(argEvent);
    }

    protected IFormattable[] getPromptArgs(IXstEvent argEvent) {
        return new IFormattable[0];
    }

    protected IOpResponse handleDataAction(IXstDataAction argAction) {
        return handlePromptResponse(argAction);
    }
}
