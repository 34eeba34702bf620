package dtv.i18n.config;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.util.config.IConfigObject;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the POS host's configured message: a translation key whose arguments ("Arg", each a chain of
// no-argument methods such as getResponseText) are read from the object the message is about.
public class FormattableConfig implements IFormattableConfig, IConfigObject {

    private static final FormattableFactory FF = FormattableFactory.getInstance();

    private String key_;
    private final List<String> args_ = new ArrayList<>();

    public FormattableConfig(String argKey) {
        key_ = argKey;
    }

    @Override
    public IFormattable getFormattable(Object argTarget) {
        IFormattable[] args = new IFormattable[args_.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = FF.getLiteral(evaluate(args_.get(i), argTarget));
        }
        return FF.getTranslatable(key_, args);
    }

    private static Object evaluate(String argMethodChain, Object argTarget) {
        Object value = argTarget;
        try {
            for (String name : argMethodChain.split("\\.")) {
                value = (value == null) ? null : value.getClass().getMethod(name).invoke(value);
            }
            return value;
        }
        catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("cannot evaluate " + argMethodChain + " on " + argTarget, ex);
        }
    }

    /** Takes the nested "Arg" values; the key is the element's own text. */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        if ("Arg".equalsIgnoreCase(argKey)) {
            args_.add(argValue.toString());
        }
        else {
            IConfigObject.super.setConfigObject(argKey, argValue);
        }
    }

    @Override
    public String toString() {
        return key_ + args_;
    }
}
