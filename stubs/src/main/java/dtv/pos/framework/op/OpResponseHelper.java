package dtv.pos.framework.op;

import dtv.i18n.IFormattable;
import dtv.pos.common.FormKey;
import dtv.pos.common.OpChainKey;
import dtv.pos.common.PromptKey;
import dtv.pos.framework.ui.prompt.PromptOverrideProperties;
import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.pos.iframework.form.IEditModel;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.OpStatus;

// Stand-in for the POS host's factory of op responses (the forms the module calls).
public class OpResponseHelper {

    public IOpResponse completeResponse() {
        return new OpResponse(OpStatus.COMPLETE);
    }

    public IOpResponse errorNotifyResponse() {
        return new OpResponse(OpStatus.ERROR);
    }

    public IOpResponse getBackupResponse() {
        return new OpResponse(OpStatus.BACKUP);
    }

    public IOpResponse getCompletePromptResponse(PromptKey argKey, IFormattable... argArgs) {
        return new OpResponse(OpStatus.COMPLETE).prompt(argKey.getName(), argArgs, null);
    }

    public IOpResponse getCompleteStackChainResponse(OpChainKey argKey) {
        return new OpResponse(OpStatus.COMPLETE).chain(argKey, OpResponse.ChainMode.COMPLETE_STACK);
    }

    /** @return an error shown with the message */
    public IOpResponse getErrorResponse(IFormattable argMessage) {
        return new OpResponse(OpStatus.ERROR).prompt("ERROR", new IFormattable[] {argMessage}, null);
    }

    public IOpResponse getListPromptResponse(String argKey, Object[] argList, IFormattable[] argArgs) {
        return new OpResponse(OpStatus.INCOMPLETE).prompt(argKey, argArgs, argList);
    }

    /**
     * @param argSelected the element chosen at first (not used here)
     * @param argMultiSelect whether several elements can be chosen (not used here)
     * @return a list prompt whose actions and input the op overrides
     */
    public IOpResponse getListPromptResponse(String argKey, PromptOverrideProperties argOverrides, Object[] argList,
            Object argSelected, boolean argMultiSelect, IFormattable[] argArgs) {
        return new OpResponse(OpStatus.INCOMPLETE).prompt(argKey, argArgs, argList).overrides(argOverrides);
    }

    public IOpResponse getPromptResponse(PromptKey argKey, IFormattable... argArgs) {
        return getPromptResponse(argKey.getName(), argArgs);
    }

    public IOpResponse getPromptResponse(String argKey, IFormattable... argArgs) {
        return new OpResponse(OpStatus.INCOMPLETE).prompt(argKey, argArgs, null);
    }

    /** @return a prompt whose actions and input the op overrides */
    public IOpResponse getPromptResponse(String argKey, PromptOverrideProperties argOverrides, IFormattable... argArgs) {
        return new OpResponse(OpStatus.INCOMPLETE).prompt(argKey, argArgs, null).overrides(argOverrides);
    }

    public IOpResponse getShowFormResponse(FormKey argKey, IEditModel argModel, DataActionGroupKey argGroup) {
        return getShowFormResponse(argKey.getName(), argModel, argGroup);
    }

    public IOpResponse getShowFormResponse(String argKey, IEditModel argModel) {
        return getShowFormResponse(argKey, argModel, DataActionGroupKey.DEFAULT);
    }

    /** @param argGroup the actions the form offers (not kept here) */
    public IOpResponse getShowFormResponse(String argKey, IEditModel argModel, DataActionGroupKey argGroup) {
        return new OpResponse(OpStatus.INCOMPLETE).form(argKey, argModel);
    }

    public IOpResponse getStartChainResponse(OpChainKey argKey) {
        return new OpResponse(OpStatus.COMPLETE).chain(argKey, OpResponse.ChainMode.START);
    }

    public IOpResponse getWaitStackChainResponse(OpChainKey argKey) {
        return new OpResponse(OpStatus.INCOMPLETE).chain(argKey, OpResponse.ChainMode.WAIT_STACK);
    }

    public IOpResponse incompleteResponse() {
        return new OpResponse(OpStatus.INCOMPLETE);
    }

    public IOpResponse silentErrorResponse() {
        return new OpResponse(OpStatus.ERROR);
    }

    public IOpResponse waitResponse() {
        return new OpResponse(OpStatus.WAIT);
    }
}
