package dtv.pos.framework.scope;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the POS host's scope of the values the ops of a chain share (the ops' scoped values live here).
public class DefaultScope {

    private final Map<ValueKey<?>, Object> values_ = new ConcurrentHashMap<>();

    /** Forgets every value (the host does so when a sale ends). */
    public void clear() {
        values_.clear();
    }

    public void clearValue(ValueKey<?> argKey) {
        values_.remove(argKey);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(ValueKey<?> argKey) {
        return (T)values_.get(argKey);
    }

    public <T> void setValue(ValueKey<T> argKey, T argValue) {
        if (argValue == null) {
            values_.remove(argKey);
        }
        else {
            values_.put(argKey, argValue);
        }
    }
}
