package com.micros.xstore.config;
// Stand-in for the POS host's com.micros.xstore.config.ISingleElementConfigMgr: config entries by key (members called).

/**
 * @param <R> the config file's root type
 * @param <E> the entry type
 */
public interface ISingleElementConfigMgr<R, E> {

    /** @return the entry of the key, or null */
    E getConfigObject(String argKey);
}
