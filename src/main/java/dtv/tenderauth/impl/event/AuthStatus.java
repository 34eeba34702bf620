package dtv.tenderauth.impl.event;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.framework.event.XstEvent;
import dtv.tenderauth.event.IAuthStatus;

/**
 * An event signaling the amount of progress on an async authorization of a payment account.
 */
public class AuthStatus extends XstEvent implements IAuthStatus {

    private static final FormattableFactory FF = FormattableFactory.getInstance();

    private final IFormattable message_;
    private final int percentage_;

    /**
     * Creates a new IAuthStatus with the given message and percent complete.
     * 
     * @param argMessage the message
     * @param argPercentage the percentage
     */
    public AuthStatus(IFormattable argMessage, int argPercentage) {
        super(AuthEventType.PROGRESS);
        message_ = argMessage;
        percentage_ = argPercentage;
    }

    /**
     * Creates a new IAuthStatus with the given message and percent complete.
     * 
     * @param argMessageKey the base-message key
     * @param argPercentage the percentage
     */
    public AuthStatus(String argMessageKey, int argPercentage) {
        this(FF.getTranslatable(argMessageKey), argPercentage);
    }

    @Override
    public IFormattable getMessage() {
        return message_;
    }

    @Override
    public int getPercentComplete() {
        return percentage_;
    }

}
