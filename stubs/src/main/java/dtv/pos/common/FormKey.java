package dtv.pos.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the POS host's name of a form; one instance per name.
public final class FormKey {

    private static final Map<String, FormKey> KEYS = new ConcurrentHashMap<>();

    private final String name_;

    private FormKey(String argName) {
        name_ = argName;
    }

    public static FormKey valueOf(String argName) {
        return KEYS.computeIfAbsent(argName, FormKey::new);
    }

    public String getName() {
        return name_;
    }

    @Override
    public String toString() {
        return name_;
    }
}
