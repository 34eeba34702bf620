package dtv.pos.framework.op;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.common.PromptKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;

// Stand-in for the POS host's op that shows a prompt (named by a PromptKey) and handles the answer.
public abstract class PromptOp extends Operation {

    protected static final OpState PROMPTING = new OpState("PROMPTING");

    protected final FormattableFactory _ff = FormattableFactory.getInstance();

    public abstract PromptKey getDefaultPromptKey();

    public abstract IOpResponse handlePromptResponse(IXstEvent argEvent);

    /** Shows the prompt first, then hands the answer to {@link #handlePromptResponse}. */
    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        if (getOpState() == null) {
            setOpState(PROMPTING);
            return HELPER.getPromptResponse(getDefaultPromptKey(), getPromptArgs(argEvent));
        }
        return handlePromptResponse(argEvent);
    }

    protected IFormattable[] getPromptArgs(IXstEvent argEvent) {
        return new IFormattable[0];
    }
}
