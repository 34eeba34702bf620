package dtv.util.net;
// Stand-in for the POS host's dtv.util.net.InetUtils (members the module calls).

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class InetUtils {

    private InetUtils() {}

    /** @return the name of the local machine */
    public static String getLocalHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }
}
