package dtv.pos.iframework.action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the POS host's name of a set of actions a form offers; one instance per name.
public final class DataActionGroupKey {

    private static final Map<String, DataActionGroupKey> KEYS = new ConcurrentHashMap<>();

    public static final DataActionGroupKey DEFAULT = forName("DEFAULT");
    public static final DataActionGroupKey NO_SKIP = forName("NO_SKIP");

    private final String name_;

    private DataActionGroupKey(String argName) {
        name_ = argName;
    }

    public static DataActionGroupKey createForName(String argName) {
        return forName(argName);
    }

    public static DataActionGroupKey forName(String argName) {
        return KEYS.computeIfAbsent(argName, DataActionGroupKey::new);
    }

    @Override
    public String toString() {
        return name_;
    }
}
