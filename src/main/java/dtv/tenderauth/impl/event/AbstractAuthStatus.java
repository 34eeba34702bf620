/*
 * Carries a progress update from an authorization process: a message plus a completion percentage
 * that the constructor checks to be between 0 and 100, inclusive.
 */
package dtv.tenderauth.impl.event;

import dtv.i18n.IFormattable;
import dtv.pos.framework.event.XstEvent;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.event.IAuthStatus;

public class AbstractAuthStatus extends XstEvent implements IAuthStatus {

    private final IFormattable message_;
    private final int percent_;

    public AbstractAuthStatus(IAuthProcess argAuthProcess, IFormattable argMessage,
        int argPercent) {
        super(AuthEventType.PROGRESS, null, argAuthProcess);
        message_ = argMessage;
        // For example, both 0 and 100 are accepted, while -1 or 101 throws before the percentage
        // is stored.
        if (argPercent < 0 || argPercent > 100) {
            throw new IllegalArgumentException(argPercent + " is not between 0 and 100");
        }
        percent_ = argPercent;
    }

    @Override
    public IFormattable getMessage() {
        return message_;
    }

    @Override
    public int getPercentComplete() {
        return percent_;
    }

}
