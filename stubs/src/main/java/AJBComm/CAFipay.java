package AJBComm;
// Stand-in for AJB's FiPay client library AJBComm.CAFipay (not served by Maven Central): the message API the module calls.

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends one AJB message to the FiPay server (the AJB switch) and returns its reply. The library does the framing: a
 * 4-digit ASCII length, then the payload; the reply comes framed the same way. An acknowledgement (message type
 * "901") gets no reply.
 */
public final class CAFipay {

    private CAFipay() {
    }

    /**
     * @param argTimeoutSeconds how long to wait for the connection and for the reply
     * @param argIp the server's address
     * @param argPort the server's port
     * @param argMessage the comma separated AJB message
     * @return the reply, or "" for an acknowledgement
     * @throws IOException if the server cannot be reached or does not answer in time
     */
    public static String AJB_MSGAPI(int argTimeoutSeconds, String argIp, int argPort, String argMessage)
        throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(argIp, argPort), argTimeoutSeconds * 1000);
            socket.setSoTimeout(argTimeoutSeconds * 1000);
            byte[] payload = argMessage.getBytes(StandardCharsets.US_ASCII);
            OutputStream out = socket.getOutputStream();
            out.write(String.format("%04d", payload.length).getBytes(StandardCharsets.US_ASCII));
            out.write(payload);
            out.flush();
            if (argMessage.startsWith("901")) {
                return "";
            }
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] length = new byte[4];
            in.readFully(length);
            byte[] reply = new byte[Integer.parseInt(new String(length, StandardCharsets.US_ASCII))];
            in.readFully(reply);
            return new String(reply, StandardCharsets.US_ASCII);
        }
    }
}
