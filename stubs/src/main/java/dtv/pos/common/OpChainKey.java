package dtv.pos.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the POS host's name of a op chain; one instance per name.
public final class OpChainKey {

    private static final Map<String, OpChainKey> KEYS = new ConcurrentHashMap<>();

    private final String name_;

    private OpChainKey(String argName) {
        name_ = argName;
    }

    public static OpChainKey valueOf(String argName) {
        return KEYS.computeIfAbsent(argName, OpChainKey::new);
    }

    public String getName() {
        return name_;
    }

    @Override
    public String toString() {
        return name_;
    }
}
