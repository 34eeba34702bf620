package dtv.pos.framework.form;

import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.iframework.action.IXstDataActionKey;

// Stand-in for the POS host's form constants (members the module uses).
public final class FormConstants {

    /** The action that leaves a form. */
    public static final IXstDataActionKey EXIT = XstDataActionKey.valueOf("EXIT");

    private FormConstants() {}
}
