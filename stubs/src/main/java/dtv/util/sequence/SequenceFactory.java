package dtv.util.sequence;
// Stand-in for the POS host's dtv.util.sequence.SequenceFactory: per-name counters in memory, starting at 1.

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class SequenceFactory {

    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    private SequenceFactory() {}

    /** @return the next value (1, 2, ...) of the named sequence */
    public static long getNextLongValue(String argName) {
        return COUNTERS.computeIfAbsent(argName, k -> new AtomicLong()).incrementAndGet();
    }

    /**
     * @return the next value of the named sequence as text; with arguments, the text is the arguments' string forms
     *         followed by the value, joined by "::" (e.g. "SAF" with a line id gives "lineId::7")
     */
    public static String getNextStringValue(String argName, Object... argArgs) {
        StringBuilder sb = new StringBuilder();
        for (Object o : argArgs) {
            sb.append(o).append("::");
        }
        return sb.append(getNextLongValue(argName)).toString();
    }
}
