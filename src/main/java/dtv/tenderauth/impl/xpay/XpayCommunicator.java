/*
 * Sends an authorization request to Xpay as a SOAP message and turns the reply into an auth
 * response, trying each configured host in turn until one answers. setParameter fills the SOAP
 * envelope pieces and credentials, which must be present before sendRequestImpl runs. For each
 * host, sendRequestImpl calls receive. receive wraps the request payload between the header and
 * footer, polls for the reply until it arrives or the host's receive timeout passes, converts the
 * reply, and then sends an acknowledgement. If the acknowledgement fails, the converted response's
 * action code is forced to a communication error.
 */
package dtv.tenderauth.impl.xpay;

import dtv.hardware.auth.UserCancelledException;
import dtv.i18n.FormattableFactory;
import dtv.tenderauth.HostList;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.OfflineException;
import dtv.tenderauth.ReceiveTimeoutException;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractCommunicator;
import dtv.util.DateUtils;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.util.config.ConfigException;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.EncString;
import dtv.util.net.SoapRequest;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * This communicator is auth-system-specific, so it has to know how to send a
 * request and receive the response. It will communicate with Xpay via a series of soap messages.
 */
public class XpayCommunicator
    extends AbstractCommunicator {
    private static final Logger logger_ = Logger.getLogger(XpayCommunicator.class);

    private static final FormattableFactory FF = FormattableFactory.getInstance();

    private String _soapHeader;
    private String _soapFooter;
    /**
     * Used as the SOAP URN both for the request and for the acknowledgement, unless configuration
     * supplies another value.
     */
    private String _soapUrn = "urn:xpay";
    private String _userName;
    private EncString _password;
    private String _soapMsgType;

    @Override
    public void setParameter(String argName,
                             Object argValue) {

        if("soapHeader".equalsIgnoreCase(argName)) {
            _soapHeader = argValue.toString();
        }
        else if("soapFooter".equalsIgnoreCase(argName)) {
            _soapFooter = argValue.toString();
        }
        else if("soapUrn".equalsIgnoreCase(argName)) {
            _soapUrn = argValue.toString();
        }
        else if("connectionUserName".equalsIgnoreCase(argName)) {
            // The configured user name and password are stored encrypted, so they are decrypted
            // here with the "config" decrypter. The password stays wrapped in EncString until it
            // is handed to the SOAP request.
            _userName = DtvDecrypter.getInstance("config").decrypt(argValue.toString());
        }
        else if("connectionPassword".equalsIgnoreCase(argName)) {
            _password = EncString.valueOf(DtvDecrypter.getInstance("config").decrypt(argValue.toString()));
        }
        else if("soapMsgType".equalsIgnoreCase(argName)) {
            _soapMsgType = argValue.toString();
        }
        else {
            // Any parameter name not handled above, matched case-insensitively, is passed to the
            // base communicator.
            super.setParameter(argName,
                               argValue);
        }

    }    

    /**
     * Reads a per-host timeout from the host string. The first ';' segment is the host itself and
     * is skipped, and the remaining segments are key=value pairs. For example,
     * "host:port/path;receivetimeout=30000" gives 30000. A value that cannot be parsed is logged
     * and the scan continues, and a segment without '=' only logs a warning. If no usable value is
     * found, the base class default is returned.
     */
    protected int getReceiveTimeoutMillis(String argHostString) {
        String[] params = argHostString.split(";");

        for(int i = 1; i < params.length; i++) {
            String[] parts = params[i].split("=", 2);
            if(parts.length == 2) {
                if("receivetimeout".equalsIgnoreCase(parts[0])) {
                    try {
                        return Integer.parseInt(parts[1]);
                    }
                    catch(Exception ex) {
                        logger_.error("CAUGHT EXCEPTION", ex);
                    }
                }
            }
            else {
                logger_.warn("unable to split parameter expression '"
                             + argHostString
                             + "'");
            }
        }

        return super.getReceiveTimeoutMillis();

    }

    protected void logRequest(IAuthRequest argRequest) {
        // The logged text is the full envelope, header and footer included, exactly as receive
        // will send it.
        log(new StringBuilder("REQUEST:\n").append(getSoapRequest(argRequest)));
    }

    /**
     * Returns true only when the acknowledgement reports that it was sent. Any exception while
     * building or sending it is logged and treated as a failure, so callers see false rather than
     * an exception. The acknowledgement uses the same host timeout and credentials as the request.
     */
    protected boolean sendAck(IXpayAuthResponse argResponse,
                              String argHostString,
                              String argUrn,
                              String argSoapHeader,
                              String argSoapFooter) {
        boolean result;
        try {
            XpayAck acknowledgement =
                new XpayAck(argResponse,
                            argHostString,
                            argUrn,
                            argSoapHeader,
                            argSoapFooter,
                            getReceiveTimeoutMillis(argHostString),
                            _userName,
                            _password);
            result = acknowledgement.send();
            if(!result)
            {
                return false;
            }
            return true;
        }
        catch(Exception ex) {
            log("PROBLEM SENDING ACKNOWLEDGMENT: " + ex);
            logger_.error("Unable to send the acknowledgement to Xpay.");
        }
        return false;
    }

    @Override
    protected IAuthResponse sendRequestImpl()
        throws UserCancelledException {

        // Fails fast with a ConfigException before anything is logged or sent if the header,
        // footer or host list is missing.
        validateConfiguration();

        IAuthResponse response;

        IAuthRequest request = getRequest();

        logRequest(request);

        getCommCallback().setNotCancelled();

        // A request that already carries a host list keeps it, so a retried request continues from
        // the host where it stopped instead of starting over.
        if(request.getHostList() == null) {
            // set the host list on the request.
            request.setHostList(getHostList());
        }

        while(true) {

            // The loop ends only by returning a response or by throwing. Running out of hosts
            // throws OfflineException, which is raised outside the try and so is not swallowed by
            // the catch below.
            if(!request.getHostList().hasNext()) {
                throw new OfflineException("no more hosts");
            }

            try {
                Date startTime = DateUtils.getNewDate();
                calculateProgressPercents();
                String currentHost = request.getHostList().next();

                String connectingMessage =
                    "AuthMethodCode='" + getAuthProcess().getAuthMethodCode() + "'::connecting to "
                        + currentHost;
                logger_.info(connectingMessage);
                log(connectingMessage);
                setStatus(request,
                          FF.getTranslatable("_xpayCommunicatorConnecting"),
                          getProgressConnectMillis(),
                          0,
                          getProgressConnectPercent());

                // If receive returns null, the next line throws. The generic catch then counts
                // that as a failed attempt and moves on to the next host.
                response = receive(request,
                                   currentHost);
                response.setAuthProcess(getAuthProcess());
                response.setStartTimestamp(startTime);
                response.setEndTimestamp(DateUtils.getNewDate());
                return response;
            }
            catch(UserCancelledException ex) {
                log(ex);
                throw ex;
            }
            catch(Exception ex) {
                log(ex,
                    Level.ERROR);
                logger_.error(ex);
                // Any other failure only bumps the retry count and logs. The loop then picks the
                // next host from the same list.
                request.setRetryCount(request.getRetryCount() + 1);
            }
            finally {
                if(getStatusUpdater() != null) {
                    try {
                        getStatusUpdater().requestStop();
                    }
                    catch(Exception ex) {
                        log("CAUGHT EXCEPTION",
                            ex);
                        logger_.error("CAUGHT EXCEPTION",
                                      ex);
                    }
                    setStatusUpdater(null);
                }

                // Clear out the cancel flag.
                getCommCallback().setNotCancelled();
            }
        }

    }

    private String getPayload(CharSequence argResponse) {
        return argResponse.toString();
    }

    private String getSoapHeader() {
        return replaceSoapMsgTypeInSoapHeader();
    }

    private StringBuilder getSoapRequest(IAuthRequest argRequest) {
        StringBuilder sb = new StringBuilder();
        sb.append(getSoapHeader());
        StringBuffer requestMessage = new StringBuffer(getPayload(argRequest));
        // Everything before the first newline of the request text is dropped, and the newline
        // itself is kept. This means the payload must contain at least one newline, because
        // indexOf returns -1 otherwise and substring(-1) throws.
        sb.append(requestMessage.substring(requestMessage.indexOf("\n")));
        requestMessage.delete(0,
                              requestMessage.length());
        sb.append(_soapFooter);
        return sb;
    }

    private IXpayAuthResponse processResponse(IAuthRequest argRequest,
                                              String argResponse) {
        String payload = getPayload(argResponse);
        // The converter's result is cast, so it must produce an IXpayAuthResponse.
        return (IXpayAuthResponse)getResponseConverter().convertResponse(payload,
                                                                         argRequest);
    }

    private IAuthResponse receive(IAuthRequest argRequest,
                                  String argHostString)
        throws UserCancelledException,
               SAXException,
               IOException,
               TransformerException {

        SoapRequest soapRequest = SoapRequest.makeRequest(getSoapRequest(argRequest).toString(),
                                                          argHostString,
                                                          _soapUrn);

        // Non-blocking send, so the loop below can poll readiness while still honouring user
        // cancellation and the timeout.
        soapRequest.setBlocking(false);

        // Credentials are attached only when configured. A null user name or an empty password
        // leaves the request without them.
        if(_userName != null) {
            soapRequest.setUserName(_userName);
        }

        if(!EncString.isEmpty(_password)) {
            soapRequest.setPassword(_password);
        }

        // The progress bar moves through three phases (connect, sending, waiting). Each phase
        // starts at the percent where the previous one ended.
        setStatus(argRequest,
                  FF.getTranslatable("_xpayCommunicatorSending"),
                  getProgressSendingMillis(),
                  getProgressConnectPercent(),
                  getProgressSendingPercent());

        soapRequest.send();

        setStatus(argRequest,
                  FF.getTranslatable("_xpayCommunicatorWaiting"),
                  getProgressWaitMillis(),
                  getProgressSendingPercent(),
                  getProgressWaitPercent());

        long startWait = System.currentTimeMillis();
        // The deadline uses the per-host timeout. Because readiness is checked every 100 ms, a
        // 30000 ms timeout gives up after slightly more than 30 s.
        long timeoutTime = startWait + getReceiveTimeoutMillis(argHostString);

        while(!soapRequest.isReady()) {
            try {
                Thread.sleep(100);
                checkUserCancelled();
                if(System.currentTimeMillis() > timeoutTime) {
                    // The pending SOAP request is cancelled on timeout and on user cancel, so no
                    // reply is left outstanding when the exception leaves.
                    soapRequest.cancel();
                    throw new ReceiveTimeoutException("no response in "
                                                      + getReceiveTimeoutMillis(argHostString)
                                                      + " ms");
                }
            }
            catch(UserCancelledException ex) {
                soapRequest.cancel();
                throw ex;
            }
            catch(InterruptedException ex) {
                logger_.debug("interrupted while sleeping",
                              ex);
            }
        }

        long stopWait = System.currentTimeMillis();

        logger_.info("response came back in "
                     + (stopWait - startWait)
                     + " ms");

        String responseString = soapRequest.getResponse();

        // Free up the soapRequest object so it can be GC'd
        soapRequest = null;

        log("RESPONSE:\n" + responseString);
        IXpayAuthResponse response = processResponse(argRequest,
                                                     responseString);

        // Only a converted, non-null response is acknowledged. A null from the converter is
        // returned as is without an ack.
        if(response != null) {
            if(!sendAck(response,
                        argHostString,
                        _soapUrn,
                        getSoapHeader(),
                        _soapFooter)) {
                // When the ack fails, the response object obtained through the superclass's
                // getResponseObject has its actionCode field set to AC_COMM_ERROR by reflection.
                // If any reflective step fails, the whole response is dropped and null is
                // returned.
                try {
                    Method method =
                        response.getClass().getSuperclass().getDeclaredMethod("getResponseObject");
                    Object res = method.invoke(response);
                    Field f = ObjectUtils.getDeclaredFieldIgnoreCase(res.getClass(),
                                                                     "actionCode");
                    f.set(res,
                          XpayConstants.AC_COMM_ERROR);
                }
                catch(Exception ex) {
                    response = null;
                }
            }
        }

        return response;
    }

    /**
     * The header is used unchanged unless a message type is configured. In that case, its
     * soapMsgType variable is substituted by StringUtils.replaceVariables.
     */
    private String replaceSoapMsgTypeInSoapHeader() {
        if(_soapMsgType == null) {
            return _soapHeader;
        }
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("soapMsgType",
                      _soapMsgType);
        return StringUtils.replaceVariables(_soapHeader,
                                            variables);
    }

    private void validateConfiguration() {
        if(_soapHeader == null) {
            throw new ConfigException("no soapHeader configured");
        }
        if(_soapFooter == null) {
            throw new ConfigException("no soapFooter configured");
        }

        HostList hosts = getHostList();
        // A host list that is present but already exhausted counts as not configured.
        if(hosts == null || !hosts.hasNext()) {
            throw new ConfigException("no communicatorHosts configured");
        }
    }
}
