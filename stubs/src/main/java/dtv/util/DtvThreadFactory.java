package dtv.util;
// Stand-in for the POS host's thread factory dtv.util.DtvThreadFactory (members the module calls).

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class DtvThreadFactory implements ThreadFactory {

    private final String name_;
    private final boolean daemon_;
    private final AtomicInteger count_ = new AtomicInteger();

    private DtvThreadFactory(String argName, boolean argDaemon) {
        name_ = argName;
        daemon_ = argDaemon;
    }

    /** Makes a factory of daemon threads named "name-1", "name-2", ... */
    public static DtvThreadFactory makeForDaemons(String argName) {
        return new DtvThreadFactory(argName, true);
    }

    @Override
    public Thread newThread(Runnable argRunnable) {
        Thread t = new Thread(argRunnable, name_ + "-" + count_.incrementAndGet());
        t.setDaemon(daemon_);
        return t;
    }
}
