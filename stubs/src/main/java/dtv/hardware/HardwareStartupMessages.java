package dtv.hardware;
// Stand-in for the POS host's device start-up report dtv.hardware.HardwareStartupMessages (members the module calls).

import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;

import java.util.ArrayList;
import java.util.List;

/** The messages collected while the devices started; shown as one text, a message per line. */
public class HardwareStartupMessages implements IFormattable {

    private final List<IFormattable> messages_ = new ArrayList<>();

    public synchronized void appendMessage(IFormattable argMessage) {
        if (argMessage != null) {
            messages_.add(argMessage);
        }
    }

    public synchronized boolean hasMessages() {
        return !messages_.isEmpty();
    }

    @Override
    public synchronized String toString(OutputContextType argContext) {
        StringBuilder sb = new StringBuilder();
        for (IFormattable message : messages_) {
            if (sb.length() > 0) {
                sb.append(System.lineSeparator());
            }
            sb.append(message.toString(argContext));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toString(OutputContextType.VIEW);
    }
}
