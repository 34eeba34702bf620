package dtv.pos.iframework.action;

import dtv.pos.iframework.event.IXstEvent;

// Stand-in for the POS host's event of a chosen action; its data is the form's model or the entered value.
public interface IXstDataAction extends IXstEvent {

    IXstActionKey getActionKey();
}
