package manito.eft.opi.messages;
// Stand-in for the EFTLink client library's manito.eft.opi.messages.OPISession: one exchange with the EFTLink server.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A request goes to the server's channel 0 (a TCP connection per request, coded by {@link OPIWire}) and the reply
 * comes back on it. While the server works on a request it may ask the POS's devices for things on channel 1
 * ({@link OPIMessageServer}). The state is 0 after a good exchange and -1 when the server could not be reached.
 */
public abstract class OPISession {

    private static final Logger LOG = LogManager.getLogger(OPISession.class);

    private final String workstationId_;
    private final String host_;
    private final int port_;
    private String applicationSender_;
    private int ifsfCompliance_;
    private String commsLanguage_;
    private volatile int state_;

    protected OPISession(String argWorkstationId, String argHost, int argPort) {
        workstationId_ = argWorkstationId;
        host_ = argHost;
        port_ = argPort;
    }

    public void setApplicationSender(String argApplicationSender) {
        applicationSender_ = argApplicationSender;
    }

    public void setIfsfCompliance(int argIfsfCompliance) {
        ifsfCompliance_ = argIfsfCompliance;
    }

    public void setCommsLanguage(String argCommsLanguage) {
        commsLanguage_ = argCommsLanguage;
    }

    public int getState() {
        return state_;
    }

    /** Sends the request and waits for the server's reply. */
    public void sendRequestGetResponse() {
        exchange(true);
    }

    /** Sends the request; the server does not reply, it closes the connection when it has taken the request. */
    public void sendRequestNoResponse() {
        exchange(false);
    }

    /** Asks the server to abort the request this workstation has in progress. */
    public void abort() {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("type", "AbortRequest");
        message.put("workstation", workstationId_);
        try (Socket socket = new Socket(host_, port_)) {
            OPIWire.write(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), message);
        }
        catch (IOException ex) {
            LOG.warn("cannot abort at " + host_ + ":" + port_ + ": " + ex);
        }
    }

    /** Sends this session's reply to the server; only sessions the server started have one. */
    public void sendResponse() {
        LOG.debug("nothing to reply for " + getClass().getSimpleName());
    }

    /** @return the name of the request type on the wire */
    protected abstract String getRequestType();

    /** Adds the request's content to the message. */
    protected abstract void putRequest(Map<String, String> argMessage);

    /** Takes the reply's content. */
    protected void takeResponse(Map<String, String> argReply) {
    }

    /** Called when the server could not be reached. */
    protected void failed() {
    }

    private void exchange(boolean argWait) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("type", getRequestType());
        message.put("workstation", workstationId_);
        OPIWire.put(message, "applicationSender", applicationSender_);
        message.put("ifsfCompliance", Integer.toString(ifsfCompliance_));
        OPIWire.put(message, "commsLanguage", commsLanguage_);
        putRequest(message);
        try (Socket socket = new Socket(host_, port_)) {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            OPIWire.write(out, message);
            if (argWait) {
                Map<String, String> reply =
                    OPIWire.read(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
                if (reply == null) {
                    throw new IOException("the server closed the connection without a reply");
                }
                takeResponse(reply);
            }
            else {
                // the server closes the connection when it has taken the request
                socket.setSoTimeout(5000);
                socket.getInputStream().read();
            }
            state_ = 0;
        }
        catch (IOException ex) {
            LOG.warn("EFTLink server " + host_ + ":" + port_ + " not reached: " + ex);
            state_ = -1;
            failed();
        }
    }
}
