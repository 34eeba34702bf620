package dtv.util.config;

// Stand-in for the POS host's configuration value: one value read from a config file.
public interface IConfigObject {

    /** Adds a nested value under the given name (for composite values). */
    default void setConfigObject(String argKey, IConfigObject argValue) {
        throw new ConfigException(getClass().getSimpleName() + " takes no nested '" + argKey + "'");
    }

    /** @return where the value was read from, for messages */
    default String getSourceDescription() {
        return getClass().getSimpleName() + "[" + this + "]";
    }
}
