package dtv.pos.framework.op;

import dtv.i18n.IFormattable;
import dtv.pos.common.OpChainKey;
import dtv.pos.framework.ui.prompt.PromptOverrideProperties;
import dtv.pos.iframework.form.IEditModel;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.OpStatus;

// Stand-in for the POS host's op response: the status, and what the host shows or runs next.
public class OpResponse implements IOpResponse {

    /** How the host runs a chain named by a response. */
    public enum ChainMode {
        /** The op is done and the chain runs in its place. */
        START,
        /** The chain runs, then the op gets the next call. */
        WAIT_STACK,
        /** The op is done and the chain runs after it. */
        COMPLETE_STACK
    }

    private final OpStatus status_;
    private String promptKey_;
    private String formKey_;
    private IEditModel model_;
    private IFormattable[] args_ = new IFormattable[0];
    private Object[] list_;
    private OpChainKey chainKey_;
    private ChainMode chainMode_;
    private PromptOverrideProperties overrides_;

    OpResponse(OpStatus argStatus) {
        status_ = argStatus;
    }

    @Override
    public OpStatus getOpStatus() {
        return status_;
    }

    public IFormattable[] getArgs() {
        return args_;
    }

    public OpChainKey getChainKey() {
        return chainKey_;
    }

    public ChainMode getChainMode() {
        return chainMode_;
    }

    public String getFormKey() {
        return formKey_;
    }

    public Object[] getList() {
        return list_;
    }

    public IEditModel getModel() {
        return model_;
    }

    public String getPromptKey() {
        return promptKey_;
    }

    /** @return the actions and input the op set for its prompt, or null */
    public PromptOverrideProperties getOverrides() {
        return overrides_;
    }

    OpResponse chain(OpChainKey argKey, ChainMode argMode) {
        chainKey_ = argKey;
        chainMode_ = argMode;
        return this;
    }

    OpResponse form(String argKey, IEditModel argModel) {
        formKey_ = argKey;
        model_ = argModel;
        return this;
    }

    OpResponse overrides(PromptOverrideProperties argOverrides) {
        overrides_ = argOverrides;
        return this;
    }

    OpResponse prompt(String argKey, IFormattable[] argArgs, Object[] argList) {
        promptKey_ = argKey;
        args_ = (argArgs == null) ? new IFormattable[0] : argArgs;
        list_ = argList;
        return this;
    }

    @Override
    public String toString() {
        return status_ + ((promptKey_ != null) ? " prompt " + promptKey_ : "") + ((formKey_ != null) ? " form " + formKey_ : "")
            + ((chainKey_ != null) ? " chain " + chainKey_ + " (" + chainMode_ + ")" : "");
    }
}
