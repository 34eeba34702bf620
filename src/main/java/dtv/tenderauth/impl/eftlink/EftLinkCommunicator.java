/*
 * Sends one EftLink authorization over OPI. Channel 0 carries the card-service request to a host,
 * while channel 1 is a local message server whose listener handles device prompts, cancels and
 * timeouts. setParameter stores the channel, timeout, override map and merchant number.
 * sendRequestImpl picks the channel endpoints and then tries each channel 0 host in turn until one
 * returns a converted response. A timeout or a user cancel ends the attempts early, and running
 * out of hosts raises OfflineException. _cardSession is shared with the abort callback so that an
 * abort can stop the session that is in flight.
 */
package dtv.tenderauth.impl.eftlink;

import com.micros.xstore.config.ISingleElementConfigMgr;
import com.micros.xstore.config.localemap.MapEntryType;
import com.micros.xstore.config.localemap.Root;

import dtv.hardware.auth.UserCancelledException;
import dtv.i18n.FormattableFactory;
import dtv.i18n.OutputContextType;
import dtv.pos.iframework.security.StationState;
import dtv.tenderauth.HostList;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.OfflineException;
import dtv.tenderauth.ReceiveTimeoutException;
import dtv.tenderauth.config.EftLinkCommunicationChannelsConfig;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractCommunicator;
import dtv.util.StringUtils;
import dtv.util.net.HostDescriptor;
import dtv.util.temp.InjectionHammer;

import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import manito.eft.common.Utils;
import manito.eft.common.properties.EFTConfigProperties;
import manito.eft.interfaces.EPSRequest;
import manito.eft.interfaces.EPSResult;
import manito.eft.opi.messages.OPICardServiceSession;
import manito.eft.opi.messages.OPIMessageServer;
import manito.eft.opi.messages.OPISession;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EftLinkCommunicator extends AbstractCommunicator {

    private static final Logger LOG = LogManager.getLogger(EftLinkCommunicator.class);

    /**
     * Default channel 1 URL; the per-workstation map can replace it in sendRequestImpl.
     */
    private String _deviceCommChannelUrl;
    private int _deviceTimeout;
    private String _merchantNumber;

    // map from workstation ids to additional EFT link host value objects
    private Map<Integer, EftLinkCommunicationChannelsConfig> _additionalChannelsMap;

    @Inject
    private Provider<EftLinkMessageListener> _listenerProvider;

    @Inject
    private ISingleElementConfigMgr<Root, MapEntryType> _localeMapConfigMgr;

    @Inject
    private FormattableFactory _factory;

    /**
     * Volatile because abortCommunications reads it and may run on another thread than the one
     * that sets and clears it in sendRequestImpl.
     */
    private volatile OPISession _cardSession;

    private final ICommAborter _commAborter = new EftLinkCommCallback();

    @Inject
    private StationState      _stationState;

    public EftLinkCommunicator() {

        // Processes the @Inject fields at construction, so they are usable in setParameter and
        // sendRequestImpl.
        InjectionHammer.forceAtInjectProcessing(this);
    }

    /**
     * Add parameters supported by this driver's config file.
     *
     * @param argName
     *            The name of the parameter.
     * @param argValue
     *            The value the parameter is being set to.
     */
    @Override
    public void setParameter(String argName, Object argValue)
    {
        if ("deviceCommChannel".equals(argName))
        {
            _deviceCommChannelUrl = argValue.toString();
        }
        else if ("displayTimeout".equals(argName))
        {
            // A non-numeric value makes parseInt throw NumberFormatException.
            _deviceTimeout = Integer.parseInt(argValue.toString());
        } else if ("additionalWorkstationHostsMap".equals(argName))
        {
            // Stored as given; sendRequestImpl looks entries up by workstation id.
            _additionalChannelsMap = (Map<Integer, EftLinkCommunicationChannelsConfig>) argValue;
                }
        else if ("merchantNumber".equalsIgnoreCase(argName)) {
                        _merchantNumber = argValue.toString();
        }
        else
        {
            // Names not handled here are passed to AbstractCommunicator.
            super.setParameter(argName, argValue);
        }
    }

    /**
     * Any other session type throws; sendRequestImpl catches that like other failures and moves to
     * the next host.
     */
    protected EPSResult analyzeSessionObject(OPISession argSessionObj) throws RuntimeException {
        if (argSessionObj instanceof OPICardServiceSession) {
            return ((OPICardServiceSession) argSessionObj).getResult();
        }
        throw new RuntimeException("Unsupported session object of type" +
                argSessionObj.getClass());
    }

    /**
     * Overridable so that specialized drivers can build their own session types.
     */
    protected OPISession createSessionObject(EPSRequest argRequest,
            String argWkstnId, String argHost, int argPort, String argStoreId) {
        return new OPICardServiceSession(argRequest, argWkstnId, argHost, argPort);
    }

    /** {@inheritDoc} */
    @Override
    protected ICommAborter getCommAborter() {
        return _commAborter;
    }

    /**
     * Derive Merchant Number from Retail Location Id if not configured. Else, return the configured Merchant
     * Number.
     *
     * @return Merchant Number
     */
    protected String getMerchantNumber() {
        if (!StringUtils.isEmpty(_merchantNumber)) {
            return _merchantNumber;
        }
        // For example, with no merchant number set and retail location 205, the result is "205".
        return Integer.toString(_stationState.getRetailLocationId());
    }
    /**
     * Initializes common eftLink card session attributes. May be overridden by specialized drivers.
     *
     * @param argSession eftLink card session.
     */
    protected void initializeEftLinkSession(OPISession argSession) {

        argSession.setApplicationSender("XSTORE");

        // Turn off the eft link compliance
        argSession.setIfsfCompliance(0);

        MapEntryType mapping = _localeMapConfigMgr.getConfigObject(OutputContextType.DEFAULT.getName());
        // The default output context's locale mapping decides the language; Locale.getISO3Language
        // turns, for example, "en_US" into "eng".
        Locale locale = LocaleUtils.toLocale(mapping.getValue());

        argSession.setCommsLanguage(locale.getISO3Language());
    }

    /* (non-Javadoc)
     * @see dtv.tenderauth.impl.AbstractCommunicator#sendRequestImpl()
     */
    @SuppressWarnings("resource")
    @Override
    protected IAuthResponse sendRequestImpl() throws UserCancelledException,
        ReceiveTimeoutException {

        // reset cancellation and get a new listener for customer prompts, cancels and timeouts.
        getCommCallback().setNotCancelled();
        // A new listener is taken from the provider on each request and is shared by all host
        // attempts.
        EftLinkMessageListener listener = _listenerProvider.get();
        IAuthRequest req = getRequest();
        EPSResult result = new EPSResult(false);
        // A line item reporting workstation 0 falls back to this station's workstation id.
        int workstationId = (int) req.getLineItem().getWorkstationId();
        if(workstationId == 0) {
            workstationId = _stationState.getWorkstationId();
        }
        HostList channel0HostList = getHostList();
        String channel1Url = _deviceCommChannelUrl;
        HostDescriptor channel1HdComm = new HostDescriptor(channel1Url);
        listener.setDisplayTimeOut(_deviceTimeout);

        int channel1Port = channel1HdComm.getPort();
        // With the PED pool on, only the channel 1 port changes, derived from the workstation id;
        // the host stays the configured one and the override map is ignored.
        boolean isPEDPoolEnabled = EFTConfigProperties.getInstance().getBoolean("PEDPoolOneCatchAllChannel0", false);
        if(isPEDPoolEnabled) {
            channel1Port = Utils.getChannel1Port(workstationId);
        } else if(_additionalChannelsMap != null && _additionalChannelsMap.containsKey(workstationId)) {
            // overriding the channel based on the workstation id
            EftLinkCommunicationChannelsConfig commConfig = _additionalChannelsMap.get(workstationId);
            // The map entry replaces both the channel 0 host list and the channel 1 address.
            channel0HostList = new HostList(commConfig.getChannel0());
            channel1Url = commConfig.getChannel1();
            channel1HdComm = new HostDescriptor(channel1Url);
            channel1Port = channel1HdComm.getPort();
        }

        while (channel0HostList.hasNext()) {
            // A new message server is created for every host attempt because the previous one is
            // stopped in finally.
            OPIMessageServer messageServer = new OPIMessageServer(channel1HdComm.getHostNameOrAddr(),
                    channel1Port, listener);
            try {
                HostDescriptor hd = new HostDescriptor(channel0HostList.next());
                int channel0Port = hd.getPort();
                String hostNameOrAddr = hd.getHostNameOrAddr();
                // The listener is registered before the server starts and is deregistered in
                // finally, so every attempt pairs the two calls.
                listener.registerEventListener();
                messageServer.start();
                // Supply the formattable factory to the request converter.
                if(getRequestConverter() instanceof EftLinkCommonRequestConverter){
                    ((EftLinkCommonRequestConverter)getRequestConverter()).setFormattableFactory(_factory);
                }
                // Conversion happens inside the per-host try, so a conversion failure counts as a
                // failed host and the next host is tried.
                EPSRequest request = (EPSRequest)getRequestConverter().convertRequest(req);

                //Derive Merchant Number from Retail Location Id if not configured
                _cardSession = createSessionObject(request,
                    Long.toString(workstationId), hostNameOrAddr,
                    channel0Port, getMerchantNumber());
                initializeEftLinkSession(_cardSession);
                LOG.debug("(Server:{}/Port:{}) EFTL Authorization Request:{}", hostNameOrAddr,
                    channel0Port, request);

                setStatus(req, FormattableFactory.getInstance().getTranslatable("_xpayCommunicatorWaiting"),
                    getProgressWaitMillis(), getProgressSendingPercent(),
                    getProgressWaitPercent());
                // Blocks until the host answers or the session ends.
                _cardSession.sendRequestGetResponse();

                result = analyzeSessionObject(_cardSession);
                // State -1 together with error code 2 is treated as this host being offline; the
                // generic catch below then moves on to the next host.
                if (_cardSession.getState() == -1
                    && result.getErrorCode() == 2) {
                    throw new OfflineException("EFTLink host is offline");
                }

                LOG.debug("(Server:{}/Port:{}) EFTL Authorization Response:{}", hostNameOrAddr,
                    channel0Port, result);
                IAuthResponse response =
                    getResponseConverter().convertResponse(result, req);
                 // Return a new populated response
                return response;
            }
            catch (ReceiveTimeoutException ex) {
                // A timeout is rethrown at once and no other host is tried, although finally still
                // cleans up.
                throw ex;
            }
            catch (Exception ex) {
                LOG.error("CAUGHT EXCEPTION", ex);
                // an attempt the user aborted ends the request as cancelled; the next host is not tried
                checkUserCancelled();
            }
            finally {
                // Cleared so that a later abort cannot reach a finished session. The retry count
                // goes up on every attempt, including a successful one: two hosts with the first
                // failing add 2.
                _cardSession = null;
                req.setRetryCount(req.getRetryCount() + 1);
                listener.deregisterEventListener();
                messageServer.stop();
            }
        } // end while

        // Reached when the host list is empty or every host failed without a cancel or timeout.
        throw new OfflineException("no more hosts");
    }

    /**
     * Extends the default abort handling by also aborting the live OPI session.
     */
    private class EftLinkCommCallback extends DefaultCommCallback {

        private EftLinkCommCallback() {

            super();
        }

        /* (non-Javadoc)
         * @see dtv.tenderauth.impl.AbstractCommunicator.DefaultCommCallback#abortCommunications()
         */
        @Override
        public synchronized void abortCommunications() {

            // Read before the superclass call, so the session is aborted only on the first abort
            // request; the method is synchronized so that two concurrent calls cannot both see it
            // unset.
            boolean called = isCommunicationAborted();
            super.abortCommunications();

            if (!called) {
                // Copied to a local because sendRequestImpl may set the field to null between the
                // check and the abort call.
                OPISession cs = _cardSession;
                if (cs != null) {
                    cs.abort();
                }
            }
        }

    }
}
