package dtv.i18n.config;
// Stand-in for the POS host's dtv.i18n.config.IFormattableConfig: a configured message (made by the config loader).

import dtv.i18n.IFormattable;

public interface IFormattableConfig {

    /** @return the configured message, its variables resolved against the target object */
    IFormattable getFormattable(Object argTarget);
}
