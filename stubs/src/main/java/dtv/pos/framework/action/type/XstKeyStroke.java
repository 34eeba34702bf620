package dtv.pos.framework.action.type;
// Stand-in for the POS host's named keys dtv.pos.framework.action.type.XstKeyStroke (members the module calls).

import javax.swing.KeyStroke;

import dtv.pos.iframework.action.IXstKeyStroke;

/** A key named as javax.swing.KeyStroke names it ("F6", "Escape", "Enter"). */
public final class XstKeyStroke implements IXstKeyStroke {

    private final KeyStroke keyStroke_;

    private XstKeyStroke(KeyStroke argKeyStroke) {
        keyStroke_ = argKeyStroke;
    }

    /** @return the key of that name */
    public static XstKeyStroke forName(String argName) {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(argName.toUpperCase());
        if (keyStroke == null) {
            throw new IllegalArgumentException("no key " + argName);
        }
        return new XstKeyStroke(keyStroke);
    }

    @Override
    public KeyStroke getKeyStroke() {
        return keyStroke_;
    }
}
