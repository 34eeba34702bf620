package dtv.tenderauth;

import java.util.Arrays;
import java.util.List;

/**
 * The hosts a request is sent to, tried in order.
 */
public class HostList {

    private final List<String> hosts_;
    private int next_ = 0;

    public HostList(String argHost) {
        this(new String[] {argHost});
    }

    public HostList(String[] argHosts) {
        this(Arrays.asList(argHosts));
    }

    public HostList(List<String> argHosts) {
        hosts_ = argHosts;
    }

    /** @return the host most recently returned by {@link #next()}, or the first one before that. */
    public String get() {
        return hosts_.get(Math.max(next_ - 1, 0));
    }

    public boolean hasNext() {
        return next_ < hosts_.size();
    }

    public String next() {
        return hosts_.get(next_++);
    }

    /** Starts over with the first host. */
    public void reset() {
        next_ = 0;
    }

    @Override
    public String toString() {
        return hosts_.toString();
    }
}
