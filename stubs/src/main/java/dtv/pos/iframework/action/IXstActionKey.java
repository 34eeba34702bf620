package dtv.pos.iframework.action;

// Stand-in for the POS host's action key.
public interface IXstActionKey {

    String getName();
}
