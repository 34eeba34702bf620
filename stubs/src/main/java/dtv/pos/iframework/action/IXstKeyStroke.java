package dtv.pos.iframework.action;

import javax.swing.KeyStroke;

// Stand-in for the POS host's named key of the keyboard (members the module calls).
public interface IXstKeyStroke {

    KeyStroke getKeyStroke();
}
