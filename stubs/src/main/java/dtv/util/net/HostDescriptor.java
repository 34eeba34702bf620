package dtv.util.net;
// Stand-in for the POS host's dtv.util.net.HostDescriptor: parses a host string (members the module calls).

/**
 * Parses host strings of the forms "host:port", "scheme://host:port/path", "[ipv6]:port", each optionally followed
 * by ";name=value" parameters (ignored here). The port is -1 when the string names none.
 */
public class HostDescriptor {

    private final String hostNameOrAddr_;
    private final int port_;

    public HostDescriptor(String argHostString) {
        String s = argHostString.trim();
        int semi = s.indexOf(';');
        if (semi >= 0) {
            s = s.substring(0, semi);
        }
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            s = s.substring(scheme + 3);
        }
        int slash = s.indexOf('/');
        if (slash >= 0) {
            s = s.substring(0, slash);
        }
        String host = s;
        int port = -1;
        int colon;
        if (s.startsWith("[")) {
            int close = s.indexOf(']');
            host = s.substring(1, close);
            colon = s.indexOf(':', close);
        }
        else {
            colon = s.lastIndexOf(':');
            if (colon >= 0) {
                host = s.substring(0, colon);
            }
        }
        if (colon >= 0) {
            port = Integer.parseInt(s.substring(colon + 1).trim());
        }
        hostNameOrAddr_ = host;
        port_ = port;
    }

    public String getHostNameOrAddr() {
        return hostNameOrAddr_;
    }

    public int getPort() {
        return port_;
    }

    @Override
    public String toString() {
        return hostNameOrAddr_ + ":" + port_;
    }
}
