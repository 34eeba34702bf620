package manito.eft.opi.messages;
// Stand-in for the EFTLink client library's manito.eft.opi.messages.OPIMessageServer: the POS end of channel 1,
// where the EFTLink server connects to make device requests.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import manito.eft.interfaces.DeviceRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Listens on the host and port; each device request that comes in goes to the listener as an OPIDeviceSession. */
public class OPIMessageServer {

    private static final Logger LOG = LogManager.getLogger(OPIMessageServer.class);

    private final String host_;
    private final int port_;
    private final OPIMessageListener listener_;
    private final List<Socket> connections_ = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket_;
    private Thread acceptor_;

    public OPIMessageServer(String argHost, int argPort, OPIMessageListener argListener) {
        host_ = argHost;
        port_ = argPort;
        listener_ = argListener;
    }

    /** Starts listening. */
    public synchronized void start() {
        try {
            serverSocket_ = new ServerSocket();
            serverSocket_.setReuseAddress(true);
            serverSocket_.bind(new InetSocketAddress(InetAddress.getByName(host_), port_));
        }
        catch (IOException ex) {
            throw new IllegalStateException("cannot listen on " + host_ + ":" + port_, ex);
        }
        ServerSocket serverSocket = serverSocket_;
        acceptor_ = daemon(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    connections_.add(socket);
                    daemon(() -> serve(socket), "EFTLink-channel1-" + socket.getPort());
                }
                catch (IOException ex) {
                    LOG.debug("channel 1 closed: " + ex);
                }
            }
        }, "EFTLink-channel1-" + port_);
    }

    /** Stops listening and closes the connections; the port is free when this returns. */
    public synchronized void stop() {
        try {
            if (serverSocket_ != null) {
                serverSocket_.close();
                acceptor_.join();
            }
            for (Socket socket : connections_) {
                socket.close();
            }
        }
        catch (IOException ex) {
            LOG.debug("closing channel 1: " + ex);
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        connections_.clear();
    }

    private void serve(Socket argSocket) {
        listener_.connected(argSocket);
        try (Socket socket = argSocket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            for (Map<String, String> message = OPIWire.read(in); message != null; message = OPIWire.read(in)) {
                listener_.messageReceived(new OPIDeviceSession(out, message.get("requestID"),
                    OPIWire.get(message, "request", DeviceRequest.class)));
            }
        }
        catch (IOException ex) {
            LOG.debug("channel 1 connection ended: " + ex);
        }
        finally {
            connections_.remove(argSocket);
            listener_.disconnected(argSocket);
        }
    }

    private static Thread daemon(Runnable argRunnable, String argName) {
        Thread t = new Thread(argRunnable, argName);
        t.setDaemon(true);
        t.start();
        return t;
    }
}
