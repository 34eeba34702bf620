/*
 * Sends one AJB authorization request over a TCP socket and returns the converted response, trying
 * each configured host in turn until one accepts the request. sendRequestImpl drives each attempt:
 * open a blocking channel, optionally send a fixed 15-byte node id block, write the framed
 * request, read the reply, then let processResponse convert it and send an acknowledgement when
 * the reply asks for one. Messages are framed either by a four-digit ASCII length prefix or, when
 * useSTXETX is set, by STX and ETX bytes, and the same choice governs sending and receiving. Each
 * blocking read is bracketed by startTimeoutThread and stopTimeoutThread, which run a CheckTimeout
 * watcher that interrupts the reading thread on deadline or user cancel.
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedByInterruptException;
import java.util.Arrays;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends AJB requests and receives AJB responses over a socket channel.
 * <P>
 */
public class AjbSTXETXSocketCommunicator extends AbstractCommunicator {

    /** logger */
    private static final Logger logger_                = LogManager.getLogger(AjbSocketCommunicator.class);
    /**
     * Frame start byte for STX/ETX mode; prepended to outgoing messages and stripped as the first
     * byte of incoming ones.
     */
    private static final byte   STX_BYTE = 0x02;
    /**
     * Frame end byte; appended to outgoing messages, and reading stops at its first occurrence in
     * a response.
     */
    private static final byte   ETX_BYTE  = 0x03;
    /** Ajb needs a nodeID, this allows us to skip sending it. */
	private boolean useNodeId_ = true;
	/** Ajb sends messages surrounded by STX/ETX instead of the message length */
    private boolean useSTXETX_ = false;

    /**
     * Thread blocked in the current read, recorded so the watcher can interrupt it; cleared once
     * the watcher fires.
     */
    private Thread ajbThread_ = null;
    /**
     * True only between startTimeoutThread and stopTimeoutThread, so a watcher that fires after
     * the read has finished does not interrupt the thread.
     */
    private boolean bInReadState_ = true;
    /**
     * Watcher for the read in progress, or null when none is running.
     */
    private CheckTimeout checkTimeoutThread_ = null;
	
    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameter(String argName,
                             Object argValue) {

        // Values are read through toString and Boolean.parseBoolean, so anything other than a
        // case-insensitive "true" turns the option off, and a null value throws
        // NullPointerException.
        if (argName.equals("useNodeId")) {
            useNodeId_ = Boolean.parseBoolean(argValue.toString());
        } else if (argName.equals("useSTXETX")) {
            useSTXETX_  = Boolean.parseBoolean(argValue.toString());
        } else {
            // Unrecognized names go to the base communicator.
            super.setParameter(argName,
                               argValue);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IAuthResponse sendRequestImpl() throws UserCancelledException, ReceiveTimeoutException {

        IAjbRequest ajbRequest = (IAjbRequest) getRequest();
        // Fails with ConfigException when no hosts are configured, before any connection is tried.
        validateConfiguration();
        // Built once before the host loop, so an overlong or missing node id fails before
        // connecting and the same bytes are reused for every host.
        byte[] nodeIdMessage = prepareNodeIdMessage(ajbRequest);
        getCommCallback().setNotCancelled();

        //
        // send request, loop until response is received
        //

        ByteChannel channel = null;
        // The host list is kept on the request and only filled when absent, so the iteration
        // position carries across attempts and a request that already holds a list keeps using it.
        if (ajbRequest.getHostList() == null) {
            ajbRequest.setHostList(getHostList());
        }
        while (true) {
            // Each failed unsent attempt advances to the next host; once the list is exhausted the
            // request fails as offline.
            if (!ajbRequest.getHostList().hasNext()) {
                throw new OfflineException("no more hosts");
            }

            try {

                Date startTime = DateUtils.getNewDate();

                calculateProgressPercents();

                //
                // lookup host and try to connect
                //

                String currentHost = ajbRequest.getHostList().next();
                String connectingMessage = "AuthMethodCode='"
                                                    + getAuthProcess().getAuthMethodCode()
                                                    + "'::connecting to "
                                                    + currentHost;
                logger_.info(connectingMessage);
                log(connectingMessage);

                setStatus(ajbRequest,
                          ajbRequest.getMessage("SENDING"),
                          getProgressConnectMillis(),
                          0,
                          getProgressConnectPercent());

                // Reset per attempt; the catch blocks use this flag to decide whether a failure
                // may be retried on another host.
                ajbRequest.setSent(false);

                SocketChannelOpener opener = new SocketChannelOpener(currentHost);
                opener.setBlocking(true);
                // The channel is blocking; timeouts are enforced by the CheckTimeout watcher
                // interrupting the thread rather than by socket options.
                channel = opener.openChannel();

                // When enabled, the node id block goes ahead of the request on the same
                // connection.
                if (useNodeId_) {
                    sendMessage(channel,
                                nodeIdMessage);
                }
                byte[] responseMessage = getResponse(channel,
                                                     ajbRequest);

                IAuthResponse response = processResponse(channel,
                                                         ajbRequest,
                                                         responseMessage);

                response.setAuthProcess(getAuthProcess());
                response.setStartTimestamp(startTime);
                response.setEndTimestamp(DateUtils.getNewDate());
                // The finally block still runs on this return, closing the socket after any
                // acknowledgement has been written.
                return response;

            } catch (UserCancelledException ex) {
                log("CAUGHT EXCEPTION",
                    ex);
                throw ex;
            } catch (ReceiveTimeoutException ex) {

                // Once the request has been written the host may already have acted on it, so a
                // timeout goes to the caller instead of resending to another host.
                if (ajbRequest.isSent()) {
                    throw ex;
                }

                log("CAUGHT EXCEPTION",
                    ex);
                logger_.error("CAUGHT EXCEPTION",
                             ex);
                // Timeout before the request was written: count the retry and loop to the next
                // host.
                ajbRequest.setRetryCount(ajbRequest.getRetryCount() + 1);
            } catch (Exception ex) {

                // Any other failure after sending, such as a closed stream or a malformed length
                // header, is reported as OfflineException; failures before sending fall through to
                // a retry on the next host.
                if (ajbRequest.isSent()) {
                    throw new OfflineException(ex);
                }

                log("CAUGHT EXCEPTION",
                    ex);
                logger_.error("CAUGHT EXCEPTION",
                             ex);
                ajbRequest.setRetryCount(ajbRequest.getRetryCount() + 1);
            } finally {

                //
                // clean up socket
                //

                if (channel != null) {
                    // Close failures are only logged so they cannot mask the outcome of the
                    // attempt.
                    try {
                        channel.close();
                    } catch (IOException ex) {
                        log("CAUGHT EXCEPTION",
                            ex);
                        logger_.error("CAUGHT EXCEPTION",
                                     ex);
                    }
                }

                //
                // clear the countdown timer
                //

                if (getStatusUpdater() != null) {
                    try {
                        // Stops the countdown started through setStatus; the updater is dropped so
                        // the next attempt starts a fresh one.
                        getStatusUpdater().requestStop();
                    } catch (Exception ex) {
                        log("CAUGHT EXCEPTION",
                            ex);
                        logger_.error("CAUGHT EXCEPTION",
                                     ex);
                    }
                    setStatusUpdater(null);
                }

                getCommCallback().setNotCancelled();
            }
        }
    }

    /**
     * Writes the request, marks it sent only after the write returns, then reads the reply under
     * one deadline computed from the receive timeout.
     */
    private byte[] getResponse(ByteChannel argChannel,
                               IAjbRequest argRequest) throws UserCancelledException, IOException {
        //
        // send request and wait for response
        //
        setStatus(argRequest,
                  argRequest.getMessage("SENDING"),
                  getProgressSendingMillis(),
                  getProgressConnectPercent(),
                  getProgressSendingPercent());
        sendMessage(argChannel,
                    argRequest);

        // From here on, failures are no longer retried on other hosts.
        argRequest.setSent(true);

        setStatus(argRequest,
                  argRequest.getMessage("WAITING"),
                  getProgressWaitMillis(),
                  getProgressSendingPercent(),
                  getProgressWaitPercent());
        long startWait = System.currentTimeMillis();
        // One absolute deadline covers both the header and body reads; e.g. with a 30000 ms
        // timeout, a header that takes 200 ms leaves 29800 ms for the body.
        long timeoutTime = startWait + getReceiveTimeoutMillis();
        byte[] responseBytes = receive(argChannel, timeoutTime);
        long stopWait = System.currentTimeMillis();
        logger_.info("response came back in " + (stopWait - startWait) + " ms");
        return responseBytes;
    }

    /**
     * Builds the four digit, zero padded ASCII length header for a message.
     * <P>
     * @param argArray
     *            message bytes
     * @return length header as ASCII bytes
     */
    private byte[] getSizeInfo(byte[] argArray) {
        // Lengths above 9999 still produce a header, but it has five or more digits and no longer
        // fits the four-byte field the receiver reads.
        if (argArray.length > 9999) {
            logger_.warn("message length of " + argArray.length + " is likely to be a problem");
        }
        String sizeString = String.valueOf(argArray.length);
        // Left-pads with zeros, e.g. a 57-byte payload gives "0057".
        while (sizeString.length() < 4) {
            sizeString = "0" + sizeString;
        }
        try {
            return sizeString.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException ex) {
            throw new OfflineException(ex);
        }
    }

    /**
     * Transforms AJB request into gouped bytes.
     * <P>
     * @param argRequest
     *            AJB request to send
     * @return AJB request as group of bytes
     */
    private byte[] prepareMessage(IAjbRequest argRequest) {

		// Payload text comes from the base communicator and is logged before framing.
		String payload = getPayload(argRequest);
		log("REQUEST:\n" + payload);
		byte[] payloadBytes;
		byte[] sizeBytes;
		try {
			payloadBytes = payload.getBytes("US-ASCII");
			sizeBytes = getSizeInfo(payloadBytes);
		} catch (UnsupportedEncodingException ex) {
			throw new OfflineException(ex);
		}
        if (useSTXETX_) {
            // STX/ETX frame: payload copied at offset 1 between the two frame bytes, e.g. a
            // 10-byte payload becomes 12 bytes.
            byte[] results = new byte[payloadBytes.length + 2];
            System.arraycopy(payloadBytes, 0, results, 1, payloadBytes.length);
            results[0] = STX_BYTE;
            results[results.length - 1] = ETX_BYTE;
            return results ;
        } else {
            // Length-prefix frame: the ASCII digits followed directly by the payload.
            byte[] results = new byte[sizeBytes.length + payloadBytes.length];
            System.arraycopy(sizeBytes, 0, results, 0, sizeBytes.length);
            System.arraycopy(payloadBytes, 0, results, sizeBytes.length, payloadBytes.length);
            return results;
        }
    }

    private byte[] prepareNodeIdMessage(IAjbRequest argRequest) {
        byte[] nodeIdBytes;

        try {
            String nodeId = argRequest.getNodeId();
            nodeIdBytes = nodeId.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException ex) {
            throw new OfflineException(ex);
        }
        // Fixed 15-byte block: lead byte at index 0, node id from index 1, zero padding after it;
        // a node id over 14 bytes throws ArrayIndexOutOfBoundsException.
        byte[]  results = new byte[15];
        Arrays.fill(results, (byte) 0);
        results[0] = (byte) -3; // 0xFD
        System.arraycopy(nodeIdBytes, 0, results, 1, nodeIdBytes.length);
        return results;
    }

    /**
     * Converts AJB response into a regular response
     * <P>
     * @param argChannel
     *            socket reference
     * @param argRequest
     *            request
     * @param argResponse
     *            response sent form server
     * @return response data
     * @throws IOException
     */
    private IAuthResponse processResponse(ByteChannel argChannel,
                                          IAjbRequest argRequest,
                                          byte[] argResponse) throws IOException {

        // Response bytes are decoded as US-ASCII and converted by the configured response
        // converter against the request.
        String payload = new String(argResponse, "US-ASCII");
        log("RESPONSE:\n" + payload);
        IAjbResponse response = (IAjbResponse) getResponseConverter().convertResponse(payload,
                                                                                      argRequest);

        // The acknowledgement echoes the received payload with its first three characters replaced
        // by "901", framed the same way as outgoing requests.
        if (response.isAckReqested()) {
            byte[] payloadBytes;
        	byte[] sizeBytes;
            try {
                payloadBytes = payload.getBytes("US-ASCII");
                sizeBytes = getSizeInfo(payloadBytes);
            } catch (UnsupportedEncodingException ex) {
            	throw new OfflineException(ex);
            }
            if(useSTXETX_) {
                byte[] ack = new byte[payloadBytes.length + 2];
                System.arraycopy(payloadBytes, 0, ack, 1, payloadBytes.length);
                ack[0] = STX_BYTE;
                ack[ack.length - 1] = ETX_BYTE;
                // Index 0 holds STX, so indices 1 to 3 are the first three payload characters.
                ack[1] = 0x39; // 9
                ack[2] = 0x30; // 0
                ack[3] = 0x31; // 1
                sendMessage(argChannel, ack);
            } else {
                byte[] ack = new byte[sizeBytes.length + payloadBytes.length];
                System.arraycopy(sizeBytes, 0, ack, 0, sizeBytes.length);
                // Payload from its fourth character is copied after the header and three reserved
                // positions; e.g. with a four-byte header, ack bytes 0 to 3 are the length, 4 to 6
                // become "901", and 7 onward are payload characters 3 onward, so the header still
                // matches the full payload length.
                System.arraycopy(payloadBytes, 3, ack, sizeBytes.length+3, payloadBytes.length-3);
                ack[4] = 0x39; // 9
                ack[5] = 0x30; // 0
                ack[6] = 0x31; // 1
                sendMessage(argChannel,ack);
            } 
        }

        return response;
    }

    private byte[] receive(ByteChannel argChannel,
                           long argTimeoutTime) throws IOException, UserCancelledException {

        // STX/ETX mode reads until ETX; length mode reads the four-digit header and then exactly
        // that many bytes.
        if(useSTXETX_) {
            return receiveBytes(argChannel, argTimeoutTime);
        } else {
            int messageSize = receiveMessageSize(argChannel, argTimeoutTime);
            return receiveBytes(argChannel, messageSize, argTimeoutTime);
        }
    }

    /**
     * Reads bytes, waiting until the full number of bytes are received.
     * <P>
     * @param argChannel
     *            channel to read from
     * @param argCount
     *            number of bytes to read
     * @param argTimeoutTime
     *            time receive must complete by
     * @return bytes read
     * @throws IOException
     *             if problem reading from channel
     * @throws UserCancelledException
     *             if used cancels before receive completes
     */
    private byte[] receiveBytes(ByteChannel argChannel,
                                int argCount,
                                long argTimeoutTime) throws IOException, UserCancelledException {

        // Buffer sized to the header length, so reading stops exactly at the message end and any
        // later bytes stay on the channel.
        ByteBuffer bbMsg = ByteBuffer.allocate(argCount);
        int bytesRead = 0;

        startTimeoutThread(argTimeoutTime);
        try {
            while (bytesRead < argCount) {
                // Checked before every read so a deadline that passed between reads is reported
                // even without an interrupt.
                checkTimeout(argTimeoutTime);
                int count = argChannel.read(bbMsg);
                // A negative count means the peer closed the connection before the full message
                // arrived.
                if (count < 0) {
                    throw new IOException("end of stream after " + bytesRead + " of " + argCount + " bytes");
                }
                bytesRead += count;
            }
        } catch (ClosedByInterruptException ie) {
            // Interrupting a thread blocked on an interruptible channel closes the channel and
            // raises ClosedByInterruptException; these checks turn that into a timeout or cancel
            // exception.
            checkTimeout(argTimeoutTime);
            checkUserCancelled();
        } finally {
            // Stops the watcher on every exit path, so it cannot later interrupt an unrelated
            // operation.
            stopTimeoutThread();
        }

        // Rewinds so the filled buffer is copied out from its start.
        bbMsg.rewind();
        byte[] responseBytes = new byte[argCount];
        bbMsg.get(responseBytes);
        if (logger_.isDebugEnabled()) {
            log("received bytes:" + ByteUtils.toString(responseBytes));
        }
        return responseBytes;
    }

    /**
     * Reads an STX/ETX framed message, stopping at the first ETX byte.
     * <P>
     * @param argChannel
     *            channel to read from
     * @param argTimeoutTime
     *            time receive must complete by
     * @return message bytes without the framing
     * @throws IOException
     *             if problem reading from channel
     * @throws UserCancelledException
     *             if used cancels before receive completes
     */
    private byte[] receiveBytes(ByteChannel argChannel, long argTimeoutTime) throws IOException, UserCancelledException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // Reads arrive in chunks of up to 1024 bytes, and each chunk is scanned byte by byte until
        // ETX.
        ByteBuffer bbMsg = ByteBuffer.allocate(1024);
        int bytesRead = 0;
        startTimeoutThread(argTimeoutTime);
        try {
            while ((bytesRead = argChannel.read(bbMsg)) != -1) {
                // Position goes back to zero so the chunk just read can be scanned; the second
                // rewind lets the next read overwrite it.
                bbMsg.rewind();
                byte curbyte = 0;
                logger_.debug("read: " + bytesRead);
                for (int i = 0; i < bytesRead; i++) {
                    curbyte = bbMsg.get();
                    // Bytes after ETX in the same chunk are discarded.
                    if (curbyte == ETX_BYTE) {
                        break;
                    }
                    bo.write(curbyte);
                }
                // The ETX test is repeated here to end the outer read loop as well.
                if (curbyte == ETX_BYTE) {
                    break;
                }
                bbMsg.rewind();
             checkTimeout(argTimeoutTime);
             checkUserCancelled();
            }
        } catch (ClosedByInterruptException ie) {
            checkTimeout(argTimeoutTime);
            checkUserCancelled();
        } finally {
            stopTimeoutThread();
        }

        byte[] ba = bo.toByteArray();
        // bytesRead stays -1 only when the stream ended before any ETX was seen.
        if (bytesRead < 0) {
            throw new IOException("end of stream before ETX after " + ba.length + " bytes");
        }
        // Drops the first collected byte, the STX, so the result is just the payload; e.g. STX
        // "ABC" ETX yields "ABC".
        byte[] responseBytes = new byte[ba.length - 1];
        System.arraycopy(ba, 1, responseBytes, 0, ba.length -1);
        if (logger_.isDebugEnabled()) {
            log("received bytes:" + ByteUtils.toString(responseBytes));
        }
        return responseBytes;
    }

    /**
     * Reads message size from channel.
     * <P>
     * @param argChannel
     *            channel to read from
     * @param argTimeoutTime
     *            time receive must complete by
     * @return number of bytes expected to for message
     * @throws IOException
     *             if problem reading from channel
     * @throws UserCancelledException
     *             if used cancels before receive completes
     */
    private int receiveMessageSize(ByteChannel argChannel,
                                   long argTimeoutTime) throws IOException, UserCancelledException {

        int bytesRead = 0;
        byte[] sizeBytes = new byte[4];
        ByteBuffer bbHeader = ByteBuffer.wrap(sizeBytes);
        startTimeoutThread(argTimeoutTime);
        try {
            // Loops until all four header bytes are in, since one read may return fewer.
            while (bytesRead < 4) {
                checkTimeout(argTimeoutTime);
                int count = argChannel.read(bbHeader);
                if (count < 0) {
                    throw new IOException("end of stream while reading message size");
                }
                bytesRead += count;
                try {
                    // Pauses 100 ms after each read and checks for cancellation between reads.
                    Thread.sleep(100);
                    checkUserCancelled();
                } catch (InterruptedException ex) {
                    logger_.debug("interrupted while sleeping",
                                 ex);
                }
            }
        } catch (ClosedByInterruptException ie) {
            checkTimeout(argTimeoutTime);
            checkUserCancelled();
        } finally {
            stopTimeoutThread();
        }

        if (logger_.isDebugEnabled()) {
            log("size bytes: " + ByteUtils.toString(sizeBytes));
        }

        String sizeString = new String(sizeBytes, "US-ASCII");
        // The header must be four ASCII digits; anything else throws NumberFormatException, which
        // the caller reports as OfflineException because the request was already sent.
        int messageSize = Integer.parseInt(sizeString);

        if (logger_.isDebugEnabled()) {
            log("msg size:" + messageSize);
        }
        return messageSize;
    }

    /**
     * Sends a message
     * <P>
     * @param argChannel
     *            channel to write to
     * @param argBytes
     *            bytes to send
     * @throws IOException
     */
    private void sendMessage(ByteChannel argChannel,
                             byte[] argBytes) throws IOException {

        ByteBuffer buff = ByteBuffer.wrap(argBytes);
        argChannel.write(buff);

        if (logger_.isDebugEnabled()) {
            log("wrote: " + ByteUtils.toString(argBytes));
        }

    }

    /**
     * Sends a message
     * <P>
     * @param argChannel
     *            channel to write to
     * @param argRequest
     *            request to send
     * @throws IOException
     */
    private void sendMessage(ByteChannel argChannel,
                             IAjbRequest argRequest) throws IOException {

        sendMessage(argChannel,
                    prepareMessage(argRequest));
    }

    /**
     * Synchronized with timeoutExpired, so the watcher cannot act before ajbThread_ is set even
     * though it is started first.
     */
    private synchronized void startTimeoutThread(long timeout) {
        bInReadState_ = true;
        checkTimeoutThread_ = new CheckTimeout(timeout);
        checkTimeoutThread_.start();
        ajbThread_ = Thread.currentThread();
    }

    /**
     * Interrupting the watcher wakes it from its sleep and ends it without touching the reader.
     */
    private synchronized void stopTimeoutThread() {
        bInReadState_ = false;
        if (checkTimeoutThread_ != null) {
            checkTimeoutThread_.interrupt();
            checkTimeoutThread_ = null;
        }
        // Clears any interrupt flag left on the current thread so it does not disturb later
        // channel operations or sleeps.
        Thread.interrupted();
    }

    /**
     * Runs on the watcher thread; interrupts the reader only while it is still inside a read.
     */
    private synchronized void timeoutExpired() {

        if (ajbThread_ != null && bInReadState_) {
            ajbThread_.interrupt();
        }
        ajbThread_ = null;
        checkTimeoutThread_ = null;
    }

    /**
     * @throws ConfigException
     */
    private void validateConfiguration() {
        HostList hosts = getHostList();
        if (hosts == null || !hosts.hasNext()) {
            throw new ConfigException("no communicatorHosts configured");
        }
    }

    /**
     * Watches a blocking read and interrupts the reading thread on timeout or user cancel.
     */
    private class CheckTimeout extends Thread {
        /**
         * Absolute deadline in epoch milliseconds.
         */
        long _timeoutTime;
        public CheckTimeout(long argTimeoutTime) {
            _timeoutTime = argTimeoutTime;
        }

        @Override
        public void run() {
            try {
                // Polls in 100 ms steps; e.g. 30000 ms remaining gives 301 steps, about 30.1 s,
                // checking for a user cancel at each step.
                long timeouttime = _timeoutTime - System.currentTimeMillis();
                long scount = (timeouttime / 100) + 1;
                for (int z = 0; z < scount; z++) {
                    Thread.sleep(100);
                    checkUserCancelled();
                }
                // By the end of the loop the deadline has normally passed, so this check reports
                // the timeout and leads to timeoutExpired.
                checkTimeout(_timeoutTime);
            } catch (ReceiveTimeoutException to) {
                logger_.debug("Transaction timeout out.");
                timeoutExpired();
            } catch (UserCancelledException uc) {
                logger_.debug("User Cancelled transaction.");
                timeoutExpired();
            } catch (InterruptedException ie) {
                // Interruption here comes from stopTimeoutThread, meaning the read finished first.
                logger_.debug("Read transaction completed without timeout");
            }
        }
    }
}
