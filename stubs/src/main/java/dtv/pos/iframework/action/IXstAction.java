package dtv.pos.iframework.action;

import javax.swing.KeyStroke;

// Stand-in for the POS host's action offered on a form or prompt (a button): the key it answers with, its label,
// the keys that choose it, and whether it shows.
public interface IXstAction {

    IXstActionKey getActionKey();

    void setActionKey(IXstActionKey argActionKey);

    void setActionNameKey(String argActionNameKey);

    void setKeyStroke(KeyStroke argKeyStroke);

    void setKeyStrokes(KeyStroke[] argKeyStrokes);

    boolean isVisible();

    void setVisible(boolean argVisible);

    void setPrimary(boolean argPrimary);
}
