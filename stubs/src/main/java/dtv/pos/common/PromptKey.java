package dtv.pos.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the POS host's name of a prompt; one instance per name.
public final class PromptKey {

    private static final Map<String, PromptKey> KEYS = new ConcurrentHashMap<>();

    private final String name_;

    private PromptKey(String argName) {
        name_ = argName;
    }

    public static PromptKey valueOf(String argName) {
        return KEYS.computeIfAbsent(argName, PromptKey::new);
    }

    public String getName() {
        return name_;
    }

    @Override
    public String toString() {
        return name_;
    }
}
