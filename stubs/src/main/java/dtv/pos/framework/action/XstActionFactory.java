package dtv.pos.framework.action;
// Stand-in for the POS host's action factory (the implementation of IXstActionFactory the register injects).

import javax.swing.KeyStroke;

import dtv.pos.iframework.action.IXstAction;
import dtv.pos.iframework.action.IXstActionKey;
import dtv.pos.iframework.action.IXstDataActionKey;

/** Makes plain actions: a key, a label, keys that choose it, visible or not. */
public class XstActionFactory implements IXstActionFactory {

    @Override
    public IXstAction getDataAction(IXstDataActionKey argKey) {
        XstAction action = new XstAction();
        action.setActionKey(argKey);
        return action;
    }

    @Override
    public IXstAction getEmptyAction() {
        return new XstAction();
    }

    private static final class XstAction implements IXstAction {

        private IXstActionKey actionKey_;
        private KeyStroke[] keyStrokes_ = new KeyStroke[0];
        private boolean visible_ = true;
        private boolean primary_;

        @Override
        public IXstActionKey getActionKey() {
            return actionKey_;
        }

        @Override
        public void setActionKey(IXstActionKey argActionKey) {
            actionKey_ = argActionKey;
        }

        /** The label is not kept here. */
        @Override
        public void setActionNameKey(String argActionNameKey) {
        }

        @Override
        public void setKeyStroke(KeyStroke argKeyStroke) {
            keyStrokes_ = new KeyStroke[] {argKeyStroke};
        }

        @Override
        public void setKeyStrokes(KeyStroke[] argKeyStrokes) {
            keyStrokes_ = argKeyStrokes;
        }

        @Override
        public boolean isVisible() {
            return visible_;
        }

        @Override
        public void setVisible(boolean argVisible) {
            visible_ = argVisible;
        }

        @Override
        public void setPrimary(boolean argPrimary) {
            primary_ = argPrimary;
        }

        @Override
        public String toString() {
            return actionKey_ + (primary_ ? "*" : "") + ((keyStrokes_.length > 0) ? " " + keyStrokes_[0] : "");
        }
    }
}
