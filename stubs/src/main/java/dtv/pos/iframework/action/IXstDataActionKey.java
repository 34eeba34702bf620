package dtv.pos.iframework.action;

// Stand-in for the POS host's key of an action that answers a form or prompt.
public interface IXstDataActionKey extends IXstActionKey {
}
