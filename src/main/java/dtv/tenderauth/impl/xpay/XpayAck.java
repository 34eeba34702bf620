package dtv.tenderauth.impl.xpay;

import dtv.tenderauth.ReceiveTimeoutException;
import dtv.util.crypto.EncString;
import dtv.util.net.SoapRequest;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.xml.transform.TransformerException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * This helper class provides the capability to send a SOAP-transmitted
 * authorization acknowledgement to the remote XPAY system.
 *
 */
public class XpayAck {

    private static final Logger logger_ = LogManager.getLogger(XpayAck.class);
    private final IXpayAuthResponse response_;
    private final String host_;
    private final String urn_;
    private final String soapHeader_;
    private final String soapFooter_;
    private final long timeoutTime_;
    private String userName_;
    private EncString password_;

    /**
     * Construct and initialize an acknowledgment object for the specified
     * response.
     *
     * @param argResponse
     *            the response to which this will be a reply
     * @param argHostString
     *            the host to which this acknowldgement is to be sent
     * @param argUrn
     *            the URN to which the SOAP message should be directed
     * @param argHeader
     *            the header (the tag and its associated content) to be placed
     *            at the beginning of the body of the transmission
     * @param argFooter
     *            the footer (the tag and its associated content) to be placed
     *            at the end of the body of the transmission
     * @param argTimeoutTime
     *            the amount of time to wait for the SOAP response. If this
     *            timeout is exceeded, a ReceiveTimeoutException is thrown.
     * @param argUsername
     *            the SOAP request username
     * @param argPassword
     *            the SOAP request password
     */
    public XpayAck(IXpayAuthResponse argResponse,
                   String argHostString,
                   String argUrn,
                   String argHeader,
                   String argFooter,
                   long argTimeoutTime,
                   String argUsername,
                   EncString argPassword) {
        response_ = argResponse;
        host_ = argHostString;
        urn_ = argUrn;
        soapHeader_ = argHeader;
        soapFooter_ = argFooter;
        timeoutTime_ = argTimeoutTime;
        userName_ = argUsername;
        password_ = argPassword;
    }

    /**
     * Send the acknowledgement and return a boolean indicating whether a
     * response was received from the xpay system.
     *
     * @return <code>true</code> if a response is received to the
     *         acknowledgement, otherwise <code>false</code>
     * @throws SAXException
     *             if an exception occurs parsing the response
     * @throws IOException
     *             if an exception occurs sending the request, or the wait for
     *             its response is interrupted
     * @throws TransformerException
     *             if an exception occurs parsing the response
     */
    public boolean send() throws SAXException, IOException, TransformerException {
        String ackString = getAckMessage(response_);
        SoapRequest ackMessage = SoapRequest.makeRequest(ackString, host_, urn_);
        ackMessage.setUserName(userName_);
        ackMessage.setPassword(password_);

        ackMessage.setBlocking(true);
        ackMessage.send();

        long startWait = System.currentTimeMillis();
        // The clock starts after send() returns, so time spent inside the blocking send does not
        // count against the timeout.
        long timeoutTime = startWait + timeoutTime_;
        // Polls every 100 ms until the request reports ready. The deadline is checked only after
        // each sleep, so with timeoutTime_ of 5000 the wait can run to roughly 5100 ms before a
        // ReceiveTimeoutException is thrown.
        while (!ackMessage.isReady()) {
            try {
                Thread.sleep(100);
                if (System.currentTimeMillis() > timeoutTime) {
                    ackMessage.cancel();
                    throw new ReceiveTimeoutException("Acknowledgement message failed");
                }
            } catch (InterruptedException ex) {
                logger_.debug("interrupted while sleeping", ex);
                ackMessage.cancel();
                // Cancels the request and restores the interrupt flag so callers further up can
                // still see it, then reports the interrupt as an InterruptedIOException.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Acknowledgement message interrupted");
            }
        }
        // A request that completes without a response yields false rather than an exception.
        return ackMessage.getResponse() != null;
    }

    /**
     * Constructs the body of the acknowledgment based on information from the
     * specified authorization response.
     *
     * @param argResponse
     *            the response
     * @return the fully formed SOAP body of the message to be sent to the
     *         remote XPAY system
     */
    private String getAckMessage(IXpayAuthResponse argResponse) {
        StringBuffer sb = new StringBuffer();
        // The header must open, and the footer close, any elements that enclose the
        // acknowledgement, since nothing else is added around it.
        sb.append(soapHeader_);
        sb.append("<XPay-Acknowledgement>");
        // Values are appended as text without XML escaping, and a null value is written as the
        // four characters "null".
        sb.append("<StoreID>").append(argResponse.getRetailLocationId()).append("</StoreID>");
        sb.append("<RegisterNumber>").append(argResponse.getWorkstationId()).append("</RegisterNumber>");
        sb.append("<TransactionID>").append(argResponse.getTransactionSequence()).append("</TransactionID>");
        sb.append("<SequenceNumber>").append(argResponse.getAuthResponseSequenceNumber()).append("</SequenceNumber>");
        sb.append("</XPay-Acknowledgement>");
        sb.append(soapFooter_);

        return sb.toString();
    }
}
