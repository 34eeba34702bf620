/*
 * The request is sent from sendRequestImpl, which walks the host list kept on the request. For
 * each host, connect opens a socket that uses the receive timeout for the connect and a short read
 * timeout for polling. After one request line is written, receive collects bytes until a newline,
 * checking for a cancel and the deadline each time a read times out.
 */
package dtv.tenderauth.impl.opera;

import dtv.hardware.auth.UserCancelledException;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.OfflineException;
import dtv.tenderauth.ReceiveTimeoutException;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractCommunicator;
import dtv.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends an Opera request to the property-management system over TCP: one connection per request, the converted
 * request written as one line, Opera's reply read as one line and converted into the response. Hosts are
 * <code>host:port</code>; one that cannot be reached is passed over for the next. Once the request is written it
 * goes to no other host (Opera may have posted it): a reply that does not come in time is a receive timeout.
 */
public class OperaCommunicator extends AbstractCommunicator {

    private static final Logger LOG = LogManager.getLogger(OperaCommunicator.class);
    /**
     * This is a poll interval, not the reply timeout: each time a read waits this long, receive
     * checks for a cancel and the overall deadline.
     */
    private static final int POLL_MILLIS = 100;

    @Override
    protected IAuthResponse sendRequestImpl() throws UserCancelledException, ReceiveTimeoutException {
        IAuthRequest request = getRequest();
        // Cleared before the first host so an earlier cancel does not end this request; the
        // finally clears it again after the attempt.
        getCommCallback().setNotCancelled();
        // The host list lives on the request and is only filled when absent, so a later send of
        // the same request carries on from the list's current position.
        if (request.getHostList() == null) {
            request.setHostList(getHostList());
        }
        // The request is converted once, so every host gets the same bytes; the trailing newline
        // ends the line, just as receive waits for a newline to end the reply.
        byte[] message = (getPayload(request) + "\n").getBytes(StandardCharsets.UTF_8);
        while (request.getHostList().hasNext()) {
            String host = request.getHostList().next();
            log("AuthMethodCode='" + getAuthProcess().getAuthMethodCode() + "'::connecting to " + host);
            Date startTime = DateUtils.getNewDate();
            Socket socket;
            try {
                socket = connect(host);
            }
            catch (IOException ex) {
                LOG.warn("cannot reach " + host + ": " + ex);
                log("CAUGHT EXCEPTION", ex);
                // An unreachable host counts as one retry and the loop moves on; when the list is
                // exhausted the loop ends in OfflineException.
                request.setRetryCount(request.getRetryCount() + 1);
                continue;
            }
            try (Socket s = socket) {
                log("REQUEST: " + new String(message, StandardCharsets.UTF_8).trim());
                OutputStream out = s.getOutputStream();
                out.write(message);
                out.flush();
                // The deadline starts after the write, so the timeout covers only the wait for the
                // reply: with 30000 ms and a write at time t, reading stops at t+30000.
                String reply = receive(s, System.currentTimeMillis() + getReceiveTimeoutMillis());
                log("RESPONSE: " + reply);
                IAuthResponse response = getResponseConverter().convertResponse(reply, request);
                response.setAuthProcess(getAuthProcess());
                response.setStartTimestamp(startTime);
                response.setEndTimestamp(DateUtils.getNewDate());
                return response;
            }
            catch (IOException ex) {
                LOG.warn("no reply from " + host + ": " + ex);
                // After the connect succeeds, a failed write or read does not try the next host;
                // it ends the send as a receive timeout.
                throw new ReceiveTimeoutException("no reply from " + host + ": " + ex);
            }
            finally {
                getCommCallback().setNotCancelled();
            }
        }
        throw new OfflineException("no more hosts");
    }

    private Socket connect(String argHost) throws IOException {
        // The last colon splits host from port, e.g. "opera1:5010" gives host opera1 and port
        // 5010.
        int colon = argHost.lastIndexOf(':');
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(argHost.substring(0, colon), Integer.parseInt(argHost.substring(colon + 1))),
                getReceiveTimeoutMillis());
        }
        catch (IOException ex) {
            // Closed here because the caller only receives a socket to close when the connect
            // succeeds.
            socket.close();
            throw ex;
        }
        // Set after connecting so that each read wakes every 100 ms to poll.
        socket.setSoTimeout(POLL_MILLIS);
        return socket;
    }

    /** Reads one line, checking for a cancel and the timeout while waiting. */
    private String receive(Socket argSocket, long argTimeoutTime) throws IOException, UserCancelledException {
        InputStream in = argSocket.getInputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            int b;
            try {
                b = in.read();
            }
            catch (SocketTimeoutException ex) {
                // A read timeout is not a failure: the cancel is checked, then the deadline, and
                // the read is tried again.
                checkUserCancelled();
                checkTimeout(argTimeoutTime);
                continue;
            }
            // The stream ended before the newline, so the reply is partial; the caller reports
            // this IOException as a receive timeout.
            if (b < 0) {
                throw new IOException("connection closed before the end of the reply");
            }
            if (b == '\n') {
                // Bytes are decoded as UTF-8 only once the whole line is in, so multi-byte
                // characters read one byte at a time still decode correctly; the newline is left
                // out.
                return line.toString(StandardCharsets.UTF_8);
            }
            line.write(b);
        }
    }
}
