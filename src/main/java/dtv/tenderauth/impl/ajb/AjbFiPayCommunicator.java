package dtv.tenderauth.impl.ajb;

import AJBComm.CAFipay;

import dtv.hardware.auth.UserCancelledException;
import dtv.tenderauth.HostList;
import dtv.tenderauth.OfflineException;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractCommunicator;
import dtv.util.DateUtils;
import dtv.util.config.ConfigException;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Communicator that sends AJB requests through the FiPay message API.
 */
public class AjbFiPayCommunicator
    extends AbstractCommunicator {
    private static final Logger logger_ = LogManager.getLogger(AjbFiPayCommunicator.class);

    /**
     * Tries the configured hosts in order until one gives a response. It throws OfflineException
     * when the list runs out and rethrows a user cancel at once.
     */
    @Override
    protected IAuthResponse sendRequestImpl()
        throws UserCancelledException {
        IAjbRequest ajbRequest = (IAjbRequest) getRequest();
        // Fails with ConfigException before any attempt when no hosts are configured.
        validateConfiguration();
        getCommCallback().setNotCancelled();

        // A host list already on the request is kept, so its position in the list is not reset.
        if (ajbRequest.getHostList() == null) {
            ajbRequest.setHostList(getHostList());
        }

        // Main loop.
        while (true) {
            if (!ajbRequest.getHostList().hasNext()) {
                throw new OfflineException("no more hosts");
            }

            try {
                String resp = null;
                IAuthResponse response = null;
                String ip = null;
                int portn = 0;
                int timeout = 45;
                Date startTime = DateUtils.getNewDate();

                calculateProgressPercents();
                // Entries look like "hostA:9000;timeout=30", giving ip "hostA", port 9000 and
                // timeout 30. A malformed entry throws, is counted as a retry, and the next host
                // is tried.
                String currentHost = ajbRequest.getHostList().next();
                String connectingMessage =
                    "AuthMethodCode='" + getAuthProcess().getAuthMethodCode()
                        + "'::connecting to " + currentHost;

                // Split the host string in to IP:port and timeout.
                String[] hostParts = currentHost.split(";");

                // Replace the "timeout=" portion of the second part.
                hostParts[1] = hostParts[1].replace("timeout=", "");

                // Convert the timeout value to an integer.
                timeout = Integer.parseInt(hostParts[1]);

                // Split the IP and port values.
                String[] addressParts = hostParts[0].split(":");

                // IP is the first part.
                ip = addressParts[0];

                // Port is the second part.
                portn = Integer.parseInt(addressParts[1]);

                logger_.info(connectingMessage);
                log(connectingMessage);
                setStatus(ajbRequest, ajbRequest.getMessage("SENDING"), getProgressConnectMillis(),
                    0, getProgressConnectPercent());
                // Cleared on every attempt and set just before the call, so it is true once a send
                // was tried, even if the call then threw.
                ajbRequest.setSent(false);

                try {
                    // Send the request.
                    ajbRequest.setSent(true);
                    resp = CAFipay.AJB_MSGAPI(timeout, ip, portn, getPayload(ajbRequest));
                } catch (Exception e) {
                    // A failed call is only logged. resp stays null and is still passed to
                    // processResponse.
                    logger_.error("CAUGHT EXCEPTION", e);
                }

                // Checked after the call, so a cancel stops the loop instead of moving on to the
                // next host.
                checkUserCancelled();
                response = processResponse(ajbRequest, resp, timeout, ip, portn);

                // Successful communication and ajbResponse conversion, sets the auth process.
                response.setAuthProcess(getAuthProcess());
                response.setStartTimestamp(startTime);
                response.setEndTimestamp(DateUtils.getNewDate());

                return response;
            } catch (UserCancelledException ex) {
                log("CAUGHT EXCEPTION", ex);
                throw ex;
            } catch (Exception ex) {
                // Any other failure adds one to the retry count and the loop moves on to the next
                // host.
                log("CAUGHT EXCEPTION", ex);
                logger_.error("CAUGHT EXCEPTION", ex);

                // Increment the retry count then try the next host.
                ajbRequest.setRetryCount(ajbRequest.getRetryCount() + 1);
            } finally {
                // Runs after every attempt: stops the status updater and clears the cancel flag so
                // the next attempt starts fresh.
                if (getStatusUpdater() != null) {
                    try {
                        getStatusUpdater().requestStop();
                    } catch (Exception ex) {
                        log("CAUGHT EXCEPTION", ex);
                        logger_.error("CAUGHT EXCEPTION", ex);
                    }
                    setStatusUpdater(null);
                }
                getCommCallback().setNotCancelled();
            }
        }
    }

    /**
     * Builds the size prefix for a message.
     * 
     * @param argArray The byte array to determine the length of.
     * @return A byte array consisting of the ASCII encoded decimal length of the specified byte
     * array, zero padded on the left to at least four characters.
     */
    private byte[] getSizeInfo(byte[] argArray) {
        // 0x270F is 9999, the most that fits in four digits. Longer lengths give a wider prefix,
        // for example 57 gives "0057" and 12345 gives "12345".
        if (argArray.length > 0x270F) {
            logger_.warn("message length of " + argArray.length + " is likely to be a problem");
        }

        String sizeString = String.valueOf(argArray.length);

        // Prepend zeros until we've got four characters.
        while (sizeString.length() < 4) {
            sizeString = "0" + sizeString;
        }

        try {
            return sizeString.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException ex) {
            throw new OfflineException(ex);
        }
    }

    private IAuthResponse
        processResponse(IAjbRequest argRequest, String payload, int timeout, String ip, int portn) {
        log("RESPONSE:\n" + payload);
        IAjbResponse response =
            (IAjbResponse) getResponseConverter().convertResponse(payload, argRequest);
        if (response.isAckReqested()) {
            byte[] payloadBytes;
            byte[] sizeBytes;

            try {
                payloadBytes = payload.getBytes("US-ASCII");
                sizeBytes = getSizeInfo(payloadBytes);
            } catch (UnsupportedEncodingException ex) {
                // This should not be happening.
                throw new OfflineException(ex);
            }

            // The first three bytes of the response are its message type and are not copied.
            byte[] ack = new byte[sizeBytes.length + payloadBytes.length];

            // Place the size information in the payload.
            System.arraycopy(sizeBytes, 0, ack, 0, sizeBytes.length);

            // Copy the original message minus the message type bytes.
            System.arraycopy(payloadBytes, 3, ack, sizeBytes.length + 3, payloadBytes.length - 3);

            // Message type of the acknowledgement (byte offset 4 to 6)
            ack[4] = 0x39; // 9
            ack[5] = 0x30; // 0
            ack[6] = 0x31; // 1

            try {
                // Only the payload span is sent, without the size prefix. The ack is the response
                // with its first three characters replaced by "901". This works when the prefix is
                // four bytes.
                String ackReq = new String(ack, sizeBytes.length, payloadBytes.length, "US-ASCII");
                // A failed acknowledgement is only logged, and the response is returned anyway.
                CAFipay.AJB_MSGAPI(timeout, ip, portn, ackReq);
            } catch (Exception e) {
                logger_.error("CAUGHT EXCEPTION", e);
            }
        }
        return response;
    }

    private void validateConfiguration() {
        HostList hosts = getHostList();

        if (hosts == null || !hosts.hasNext()) {
            throw new ConfigException("no communicatorHosts configured");
        }
    }
}
