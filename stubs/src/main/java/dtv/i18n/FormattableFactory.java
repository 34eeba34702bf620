package dtv.i18n;
// Stand-in for the POS host's dtv.i18n.FormattableFactory: makes translatable, literal and formatted texts.

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Texts are rendered when {@link IFormattable#toString(OutputContextType)} is called. A translatable looks its key up
 * in the classpath resource bundle "translations" (or the one set on it) and falls back to the key itself; with
 * arguments, "{0}", "{1}", ... are replaced by the rendered arguments (java.text.MessageFormat).
 */
public class FormattableFactory {

    /** The default resource bundle of translations (translations.properties on the classpath). */
    private static final String DEFAULT_BUNDLE = "translations";

    private static final Logger LOG = LogManager.getLogger(FormattableFactory.class);
    private static final FormattableFactory INSTANCE = new FormattableFactory();

    public static FormattableFactory getInstance() {
        return INSTANCE;
    }

    /** @return the translation of the key, arguments substituted */
    public IFormattable getTranslatable(String argKey, IFormattable... argArgs) {
        return new Translatable(argKey, argArgs);
    }

    /** @return the translation of the key, arguments substituted */
    public IFormattable getParameterizedFormattable(String argKey, IFormattable[] argArgs) {
        return new Translatable(argKey, argArgs);
    }

    /** @return the text, translated if it is a translation key, arguments substituted */
    public IFormattable getSimpleFormattable(String argText, IFormattable... argArgs) {
        return new Translatable(argText, argArgs);
    }

    /** @return the value formatted by the type's formatter (see FormatterFactory) */
    public IFormattable getSimpleFormattable(Object argValue, FormatterType argType) {
        return of(context -> FormatterFactory.getInstance().getFormatter(argType).format(argValue, context));
    }

    /** @return the value's string form as is ("" for null) */
    public IFormattable getLiteral(Object argValue) {
        return of(context -> argValue == null ? "" : argValue.toString());
    }

    /**
     * @param argMethodChain no-argument methods called one after the other from the target, e.g. "getRequest.getAmount"
     * @param argPrefix rendered before the value, may be null
     * @param argSuffix rendered after the value, may be null
     * @param argType the formatter of the value
     * @param argTarget the object the chain starts at
     * @return the value the chain yields when rendered, formatted ("" if the chain yields null or fails)
     */
    public IFormattable getEvaluatedFormattable(String argMethodChain, IFormattable argPrefix, IFormattable argSuffix,
        FormatterType argType, Object argTarget) {
        return of(context -> {
            Object value = argTarget;
            try {
                for (String name : argMethodChain.split("\\.")) {
                    if (value == null) {
                        break;
                    }
                    Method m = value.getClass().getMethod(name);
                    value = m.invoke(value);
                }
            }
            catch (ReflectiveOperationException ex) {
                LOG.warn("unable to evaluate '{}' on {}", argMethodChain, argTarget, ex);
                value = null;
            }
            return (argPrefix == null ? "" : argPrefix.toString(context))
                + FormatterFactory.getInstance().getFormatter(argType).format(value, context)
                + (argSuffix == null ? "" : argSuffix.toString(context));
        });
    }

    /** @return a formattable rendered by the function; its toString() renders for the DEFAULT context */
    private static IFormattable of(Function<OutputContextType, String> argRenderer) {
        return new IFormattable() {
            @Override
            public String toString(OutputContextType argContext) {
                return argRenderer.apply(argContext);
            }

            @Override
            public String toString() {
                return toString(OutputContextType.DEFAULT);
            }
        };
    }

    /** A key looked up in a resource bundle. */
    private static final class Translatable implements IResourceFormattable {
        private final String key_;
        private final IFormattable[] args_;
        private String bundleName_ = DEFAULT_BUNDLE;

        Translatable(String argKey, IFormattable[] argArgs) {
            key_ = argKey;
            args_ = argArgs == null ? new IFormattable[0] : argArgs;
        }

        @Override
        public void setResourceBundleName(String argBundleName) {
            bundleName_ = argBundleName;
        }

        @Override
        public String toString(OutputContextType argContext) {
            if (key_ == null) {
                return "";
            }
            String pattern = key_;
            try {
                pattern = ResourceBundle.getBundle(bundleName_).getString(key_);
            }
            catch (MissingResourceException ex) {
                LOG.debug("no translation of '{}' in bundle {}", key_, bundleName_);
            }
            if (args_.length == 0) {
                return pattern;
            }
            Object[] rendered = new Object[args_.length];
            for (int i = 0; i < args_.length; i++) {
                rendered[i] = args_[i] == null ? "" : args_[i].toString(argContext);
            }
            return MessageFormat.format(pattern, rendered);
        }

        @Override
        public String toString() {
            return toString(OutputContextType.DEFAULT);
        }
    }
}
