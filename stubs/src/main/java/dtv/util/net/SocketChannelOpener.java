package dtv.util.net;
// Stand-in for the POS host's dtv.util.net.SocketChannelOpener: opens a TCP SocketChannel to a host string.

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/** Opens a java.nio SocketChannel to a "host:port[;...]" string (see HostDescriptor). */
public class SocketChannelOpener {

    /** Connect timeout in milliseconds. */
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;

    private final HostDescriptor host_;
    private boolean blocking_ = true;

    public SocketChannelOpener(String argHostString) {
        host_ = new HostDescriptor(argHostString);
    }

    /** Sets whether the opened channel is in blocking mode (the connect itself always waits). */
    public void setBlocking(boolean argBlocking) {
        blocking_ = argBlocking;
    }

    /** Connects and returns the channel; IOException if the connection fails. */
    public SocketChannel openChannel() throws IOException {
        SocketChannel channel = SocketChannel.open();
        try {
            channel.socket().connect(new InetSocketAddress(host_.getHostNameOrAddr(), host_.getPort()),
                CONNECT_TIMEOUT_MILLIS);
            channel.configureBlocking(blocking_);
            return channel;
        }
        catch (IOException | RuntimeException ex) {
            channel.close();
            throw ex;
        }
    }
}
