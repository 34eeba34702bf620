package dtv.pos.framework.action;
// Stand-in for the POS host's action factory dtv.pos.framework.action.IXstActionFactory (members the module calls).

import dtv.pos.iframework.action.IXstAction;
import dtv.pos.iframework.action.IXstDataActionKey;

/** Makes the actions (buttons) that ops offer on prompts. */
public interface IXstActionFactory {

    /** @return a new action that answers with the key */
    IXstAction getDataAction(IXstDataActionKey argKey);

    /** @return a new action that answers with no key */
    IXstAction getEmptyAction();
}
