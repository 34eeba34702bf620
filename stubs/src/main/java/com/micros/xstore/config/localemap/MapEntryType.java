package com.micros.xstore.config.localemap;
// Stand-in for the POS host's locale map entry com.micros.xstore.config.localemap.MapEntryType (members called).

/** One entry of the locale map: the locale (such as "en_US") that an output context maps to. */
public class MapEntryType {

    private final String value_;

    public MapEntryType(String argValue) {
        value_ = argValue;
    }

    /** @return the locale, e.g. "en_US" */
    public String getValue() {
        return value_;
    }
}
