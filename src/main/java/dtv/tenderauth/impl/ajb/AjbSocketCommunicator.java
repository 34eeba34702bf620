/*
 * Sends an AJB authorization request over a non-blocking socket channel and tries the configured
 * hosts one at a time until one answers. On each connection it writes a 15 byte node id message,
 * then the request with a four digit ASCII length prefix, and reads back a reply framed the same
 * way, which the response converter turns into the auth response. If that response asks for an
 * acknowledgement, the reply is echoed back with a changed code. A failure before the request is
 * marked sent moves on to the next host and raises the retry count, while a failure after that
 * ends the call, so one request never reaches two hosts.
 */
package dtv.tenderauth.impl.ajb;

import dtv.hardware.auth.UserCancelledException;
import dtv.tenderauth.HostList;
import dtv.tenderauth.OfflineException;
import dtv.tenderauth.ReceiveTimeoutException;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractCommunicator;
import dtv.util.ByteUtils;
import dtv.util.DateUtils;
import dtv.util.config.ConfigException;
import dtv.util.net.SocketChannelOpener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.util.Arrays;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;


public class AjbSocketCommunicator extends AbstractCommunicator {

    private static final Logger logger_ = LogManager.getLogger(AjbSocketCommunicator.class);

    @Override
    protected IAuthResponse sendRequestImpl() throws UserCancelledException, ReceiveTimeoutException {
        IAuthResponse response;
        // The request must implement IAjbRequest; any other request type fails here with a
        // ClassCastException before any host is contacted.
        IAjbRequest ajbRequest = (IAjbRequest)getRequest();
        // An empty or absent host list throws ConfigException before the node id message is built
        // or a socket is opened.
        validateConfiguration();
        byte[] nodeIdMessage = prepareNodeIdMessage(ajbRequest);
        // The cancel flag is cleared before the first connection and again in the finally block,
        // so a cancel left from an earlier attempt does not abort the next host.
        getCommCallback().setNotCancelled();
        ByteChannel channel = null;

        // A host list already attached to the request is reused along with its position, so hosts
        // consumed by an earlier call are not tried again.
        if (ajbRequest.getHostList() == null)
            ajbRequest.setHostList(getHostList());

        // Each pass consumes one host. The loop only repeats when an attempt fails before the
        // request is sent.
        while (ajbRequest.getHostList().hasNext()) {
            try {
                Date startTime = DateUtils.getNewDate();
                calculateProgressPercents();
                String current_host = ajbRequest.getHostList().next();
                String connectMessage = "AuthMethodCode='" + getAuthProcess().getAuthMethodCode() + "'::connecting to " + current_host;
                logger_.info(connectMessage);
                log(connectMessage);
                setStatus(ajbRequest, ajbRequest.getMessage("SENDING"), getProgressConnectMillis(), 0,
                                getProgressConnectPercent());
                // The sent flag is reset for each host because the catch blocks below use it to
                // choose between trying the next host and failing the whole call.
                ajbRequest.setSent(false);
                SocketChannelOpener opener = new SocketChannelOpener(current_host);
                // Because the channel is non-blocking, reads can return zero bytes, so the receive
                // methods loop and check the deadline rather than waiting on a single read.
                opener.setBlocking(false);
                channel = opener.openChannel();
                // The node id message goes out before the request on every new connection.
                sendMessage(channel, nodeIdMessage);
                byte[] resultBytes = getResponse(channel, ajbRequest);
                response = processResponse(channel, ajbRequest, resultBytes);
                response.setAuthProcess(getAuthProcess());
                response.setStartTimestamp(startTime);
                response.setEndTimestamp(DateUtils.getNewDate());
                return response;
            } catch (UserCancelledException cancelAuth) {
                log("CAUGHT EXCEPTION", cancelAuth);
                throw cancelAuth;
            }
            catch (ReceiveTimeoutException e) {
                // A timeout after the request was written is rethrown rather than retried, so a
                // request that may already have reached a host is not sent to another one.
                if (ajbRequest.isSent()) {
                    throw e;
                }
                log("CAUGHT EXCEPTION", e);
                logger_.error("CAUGHT EXCEPTION", e);
                ajbRequest.setRetryCount(ajbRequest.getRetryCount() + 1);
            } catch (Exception e) {
                // Any other failure after sending is reported as offline. This includes a
                // malformed length header, which surfaces as a NumberFormatException.
                if (ajbRequest.isSent()) {
                    throw new OfflineException(e);
                }
                log("CAUGHT EXCEPTION", e);
                logger_.error("CAUGHT EXCEPTION", e);
                ajbRequest.setRetryCount(ajbRequest.getRetryCount() + 1);
            } finally {
                // The finally block also runs after a successful return, so the channel is closed
                // once the response has been read and any acknowledgement written.
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException e) {
                        log("CAUGHT EXCEPTION", e);
                        logger_.error("CAUGHT EXCEPTION", e);
                    }
                }
                // The status updater is stopped and cleared after every attempt, so the next
                // host's setStatus calls start from no updater.
                if (getStatusUpdater() != null) {
                    try {
                        getStatusUpdater().requestStop();
                    } catch (Exception e) {
                        log("CAUGHT EXCEPTION", e);
                        logger_.error("CAUGHT EXCEPTION", e);
                    }
                    setStatusUpdater(null);
                }
                getCommCallback().setNotCancelled();
            }
        }
        // This is reached only when every remaining host failed before its request was sent.
        throw new OfflineException("no more hosts");
    }

    private byte[] getResponse(ByteChannel argChannel, IAjbRequest argRequest)
                    throws UserCancelledException, IOException {
        // Progress moves in stages: sending covers the range from the connect percent to the
        // sending percent, and waiting covers the range from the sending percent to the wait
        // percent.
        setStatus(argRequest, argRequest.getMessage("SENDING"), getProgressSendingMillis(),
                        getProgressConnectPercent(), getProgressSendingPercent());
        sendMessage(argChannel, argRequest);
        // The request counts as sent once the write call returns. From then on the caller no
        // longer retries on failure.
        argRequest.setSent(true);
        setStatus(argRequest, argRequest.getMessage("WAITING"), getProgressWaitMillis(),
                        getProgressSendingPercent(), getProgressWaitPercent());
        long startWait = System.currentTimeMillis();
        // The deadline is absolute and is shared by the size read and the body read, so the two
        // reads together get one receive timeout.
        long timeoutTime = startWait + getReceiveTimeoutMillis();
        byte[] resultBytes = receive(argChannel, timeoutTime);
        long stopWait = System.currentTimeMillis();
        logger_.info("response came back in " + (stopWait - startWait) + " ms");
        return resultBytes;
    }

    /** Builds the four digit, zero padded ASCII length prefix for a message. */
    private byte[] getSizeInfo(byte[] argArray) {
        // Lengths above 9999 are only warned about; the prefix then grows to five or more digits
        // and is no longer four bytes wide.
        if (argArray.length > 9999) {
            logger_.warn("message length of " + argArray.length
                            + " is likely to be a problem");
        }
        // Short lengths are left padded with zeros, for example 42 becomes "0042".
        String size = String.valueOf(argArray.length);
        while (size.length() < 4) {
            size = "0" + size;
        }
        byte[] sizeBytes;
        try {
            sizeBytes = size.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException ex) {
            throw new OfflineException(ex);
        }
        return sizeBytes;
    }

    /**
     * Produces the length prefix followed by the payload; for example, a 42 byte payload gives 46
     * bytes starting with "0042".
     */
    private byte[] prepareMessage(IAjbRequest argRequest) {
        String payload = getPayload(argRequest);
        log("REQUEST:\n"+payload);
        byte[] payloadBytes;
        byte[] sizeBytes;
        try {
            payloadBytes = payload.getBytes("US-ASCII");
            sizeBytes = getSizeInfo(payloadBytes);
        } catch (UnsupportedEncodingException ex) {
            throw new OfflineException(ex);
        }
        byte[] results = new byte[sizeBytes.length + payloadBytes.length];
        System.arraycopy(sizeBytes, 0, results, 0, sizeBytes.length);
        System.arraycopy(payloadBytes, 0, results, sizeBytes.length, payloadBytes.length);
        return results;
    }

    /** Builds the 15 byte node id message: a 0xFD marker followed by the zero padded node id. */
    private byte[] prepareNodeIdMessage(IAjbRequest argRequest) {
        byte[] nodeIdBytes;
        try {
            String nodeId = argRequest.getNodeId();
            nodeIdBytes = nodeId.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException ex) {
            throw new OfflineException(ex);
        }
        // Bytes after the node id stay zero; for example, node id "ABC" fills bytes 1 to 3 and
        // leaves bytes 4 to 14 as zero.
        byte[] results = new byte[15];
        Arrays.fill(results, (byte)0);
        results[0] = (byte)0xFD;
        System.arraycopy(nodeIdBytes, 0, results, 1, nodeIdBytes.length);
        return results;
    }

    private IAuthResponse processResponse(ByteChannel argChannel, IAjbRequest argRequest, byte[] argResponse)
            throws IOException {
        // The reply bytes are decoded as US-ASCII, matching the encoding used to send.
        String payload = new String(argResponse, "US-ASCII");
        log("RESPONSE:\n" + payload);
        IAjbResponse response = (IAjbResponse)getResponseConverter().convertResponse(
                        payload, argRequest);
        if (response.isAckReqested()) {
            byte[] payloadBytes;
            byte[] sizeBytes;
            try {
                payloadBytes = payload.getBytes("US-ASCII");
                sizeBytes = getSizeInfo(payloadBytes);
            } catch (UnsupportedEncodingException ex) {
                throw new OfflineException(ex);
            }
            // the acknowledgement echoes the response with its first three payload characters set to "901"
            byte[] ack = new byte[sizeBytes.length + payloadBytes.length];
            System.arraycopy(sizeBytes, 0, ack, 0, sizeBytes.length);
            // The copy skips the first three payload bytes, so with a four byte prefix those three
            // positions are ack indices 4 to 6, which the next lines fill.
            System.arraycopy(payloadBytes, 3, ack, sizeBytes.length+3, payloadBytes.length-3);
            // These fixed indices only match the first payload characters when the prefix is
            // exactly four bytes.
            ack[4] = 0x39;
            ack[5] = 0x30;
            ack[6] = 0x31;
            sendMessage(argChannel, ack);
        }
        return response;
    }

    private byte[] receive(ByteChannel argChannel, long argTimeoutTime)
                    throws IOException, UserCancelledException {
        // The length header is read first, then exactly that many body bytes, both under the same
        // deadline.
        int messageSize = receiveMessageSize(argChannel, argTimeoutTime);
        return receiveBytes(argChannel, messageSize, argTimeoutTime);
    }

    private byte[] receiveBytes(ByteChannel argChannel, int argCount, long argTimeoutTime)
                    throws IOException {
        ByteBuffer bbMsg = ByteBuffer.allocate(argCount);
        int bytesRead = 0;

        while (bytesRead < argCount) {
            checkTimeout(argTimeoutTime);
            // A non-blocking read can return zero, which simply repeats the loop after another
            // deadline check.
            int count = argChannel.read(bbMsg);
            // A negative count means the peer closed the stream before the full body arrived.
            if (count < 0) {
                throw new IOException("end of stream after " + bytesRead + " of " + argCount + " bytes");
            }
            bytesRead += count;
        }
        // After a full read the position equals the capacity, so rewind is needed before the bytes
        // are copied out.
        bbMsg.rewind();

        byte[] responseBytes = new byte[argCount];
        bbMsg.get(responseBytes);
        if (logger_.isDebugEnabled()) {
            log("received bytes:" + ByteUtils.toString(responseBytes));
        }
        return responseBytes;
    }

    private int receiveMessageSize(ByteChannel argChannel, long argTimeoutTime)
                    throws IOException, UserCancelledException {
        int bytesRead = 0;
        final int _4BYTES = 4;

        byte[] sizeBytes = new byte[_4BYTES];
        ByteBuffer bbHeader = ByteBuffer.wrap(sizeBytes);
        while (bytesRead < _4BYTES) {
            checkTimeout(argTimeoutTime);
            int count = argChannel.read(bbHeader);
            if (count < 0) {
                throw new IOException("end of stream while reading message size");
            }
            bytesRead += count;
            try {
                // Waiting 100 ms between header reads keeps the loop from spinning and lets a user
                // cancel end the wait. An interrupt is only logged.
                Thread.sleep(100);
                checkUserCancelled();
            } catch (InterruptedException ex) {
                logger_.debug("interrupted while sleeping", ex);
            }
        }
        if (logger_.isDebugEnabled()) {
            logger_.debug("size bytes: " + ByteUtils.toString(sizeBytes));
        }

        String sizeString = new String(sizeBytes, "US-ASCII");
        // The four ASCII digits are parsed as a decimal length, for example "0042" gives 42.
        int messageSize = Integer.parseInt(sizeString);
        // A header such as "-001" parses to -1 and is rejected here.
        if (messageSize < 0) {
            throw new IOException("invalid message size: " + sizeString);
        }
        if (logger_.isDebugEnabled()) {
            logger_.debug("msg size:" + messageSize);
        }
        return messageSize;
    }

    private void sendMessage(ByteChannel argChannel, byte[] argBytes) throws IOException {
        ByteBuffer buff = ByteBuffer.wrap(argBytes);
        // A single write call is made for the whole buffer. Hex logging of the written bytes
        // happens only at debug level.
        argChannel.write(buff);
        if (logger_.isDebugEnabled()) {
            log("wrote: " + ByteUtils.toString(argBytes));
        }
    }

    private void sendMessage(ByteChannel argChannel, IAjbRequest argRequest) throws IOException {
        sendMessage(argChannel, prepareMessage(argRequest));
    }

    private void validateConfiguration() {
        HostList hosts = getHostList();
        if (hosts == null || !hosts.hasNext()) {
            throw new ConfigException("no communicatorHosts configured");
        }
    }
}
