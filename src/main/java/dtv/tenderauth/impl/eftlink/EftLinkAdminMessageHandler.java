package dtv.tenderauth.impl.eftlink;

import com.micros.xstore.config.ISingleElementConfigMgr;
import com.micros.xstore.config.localemap.MapEntryType;
import com.micros.xstore.config.localemap.Root;

import dtv.event.EventDescriptor;
import dtv.event.EventEnum;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.i18n.OutputContextType;
import dtv.pos.iframework.event.IXstEvent;
import dtv.tenderauth.HostList;
import dtv.tenderauth.impl.eftlink.event.EftLinkAdminMessageEvent;
import dtv.util.net.HostDescriptor;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Provider;

import manito.eft.common.Utils;
import manito.eft.common.properties.EFTConfigProperties;
import manito.eft.interfaces.EPSResult;
import manito.eft.opi.messages.OPIMessageServer;
import manito.eft.opi.messages.OPIServiceSession;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends an administrative request (such as a login) to the configured EFTLink hosts
 * and optionally posts the result as an event.
 */
public class EftLinkAdminMessageHandler
        extends EftLinkCommonMessageHandler {

    /**
     * Specifies the event name for posted result events.
     */
    public static final EventEnum EVENT_NAME = new EventEnum(EftLinkAdminMessageHandler.class.getSimpleName());

    private static final Logger _logger = LogManager.getLogger(EftLinkAdminMessageHandler.class);
    /**
     * Applies per host, so a full failure sends up to three requests for every host in the list.
     */
    private static final int MAX_LOGIN_ATTEMPTS = 3;

    private int _requestType;
    private int _timeoutDelay;
    /**
     * Results are posted unless this is switched off.
     */
    private boolean _notifyResult = true;


    @Inject private Provider<EftLinkMessageListener> _listenerProvider;
    @Inject private ISingleElementConfigMgr<Root, MapEntryType> _localeMapConfigMgr;

    private final Eventor _eventor = new DefaultEventor(new EventDescriptor("dtv.hardware.input.EFTLink", this));


    /**
     * Returns the request type to send.
     */
    public int getRequestType() {
        return _requestType;
    }

    /**
     * Determines if the result should be notified back via posting an event.
     */
    public boolean isNotifyResult() {
        return _notifyResult;
    }


    @Override
    public void run() {

        boolean loginSuccessful = false;
        final HostList hostList = getHostList();

        // 1. Get the channel 1 port number from the device communication URL.
        final HostDescriptor altChannelHost = new HostDescriptor(getDeviceCommunicationURL());
        // The listener port comes from the device URL unless the PED pool setting replaces it with
        // a workstation-derived port below.
        int channel1Port = altChannelHost.getPort();

        final EftLinkMessageListener listener = _listenerProvider.get();
        listener.setDisplayTimeOut(_timeoutDelay);

        // Defaults to false when the property is absent, so the URL port is kept.
        boolean isPEDPoolEnabled = EFTConfigProperties.getInstance().getBoolean("PEDPoolOneCatchAllChannel0", false);

        if (isPEDPoolEnabled) {
            channel1Port = Utils.getChannel1Port(getWorkstationId());
        }

        // With no host list nothing is sent, and the event below still reports false.
        if (hostList != null) {
            // Rewinds the list so every run starts from the first host.
            hostList.reset();
            while (hostList.hasNext()) {

                // Get the next host and try.
                final HostDescriptor hd = new HostDescriptor(hostList.next());
                OPIMessageServer messageServer = null;

                // Register the listener.
                listener.registerEventListener();

                // Request types 3 and 4 run without a local message server, so no listener port is
                // opened for them.
                if (isChannel1Available()) {
                    // Start the message server.
                    messageServer = new OPIMessageServer(altChannelHost.getHostNameOrAddr(), channel1Port, listener);
                    messageServer.start();
                }

                // Create the logon session.
                final OPIServiceSession loginSession =
                        new OPIServiceSession(Integer.toString(getWorkstationId()),
                                _requestType,
                                hd.getHostNameOrAddr(),
                                hd.getPort(),
                                getMerchantNumber());

                // Do additional initialization on the session.
                initializeEftLinkSession(loginSession);

                // Try to send the request.
                for (int i = 0; i < MAX_LOGIN_ATTEMPTS; i++) {

                    // Retries follow each other immediately with no delay; only a successful
                    // result stops them early.
                    loginSession.sendRequestGetResponse();

                    final EPSResult result = loginSession.getResult();
                    if (result.isSuccessful()) {
                        _logger.info("Successfully logged into EFT LINK");
                        loginSuccessful = true;
                        break;
                    }
                }

                // messageServer is non-null here only because this repeats the check made before
                // starting it, and both checks read the same request type.
                if (isChannel1Available()) {
                    // Stop the message server.
                    messageServer.stop();
                }

                // Deregistered after every host so the next host registers again.
                listener.deregisterEventListener();
                // The inner break only ends the retries; this one stops trying the remaining
                // hosts.
                if (loginSuccessful) {
                    break;
                }
                // Logged once for each host whose attempts all failed.
                _logger.error("Unable to login to EFT LINK.");
            }
        }

        // Post the result event.
        if (isNotifyResult()) {
            final IXstEvent event = new EftLinkAdminMessageEvent(loginSuccessful);
            _eventor.post(EVENT_NAME, event);
        }
    }

    /**
     * Sets a value indicating whether to notify the result back via posting an event.
     */
    public void setNotifyResult(boolean argNotifyResult) {
        _notifyResult = argNotifyResult;
    }

    /**
     * Sets the request type to send.
     */
    public void setRequestType(int argRequestType) {
        _requestType = argRequestType;
    }

    /**
     * Initializes secondary items on the session created for the admin.
     * This is a 'template' methods designed for descendants to alter
     * the admin login behavior.
     */
    protected void initializeEftLinkSession(OPIServiceSession argSession) {

        // Always set to 'XSTORE', not the POS name.
        argSession.setApplicationSender("XSTORE");

        // No IFSF compliance.
        argSession.setIfsfCompliance(0);

        // Set the language.
        final MapEntryType mapping = _localeMapConfigMgr.getConfigObject(OutputContextType.DEFAULT.getName());
        // A mapping value such as "en_US" becomes a locale whose ISO 639-2 code "eng" is sent.
        final Locale locale = LocaleUtils.toLocale(mapping.getValue());
        argSession.setCommsLanguage(locale.getISO3Language());
    }

    /**
     * This allows descendants to test the variable condition for channel one availability.
     * Channel one is not used for request types 3 and 4.
     */
    protected boolean isChannel1Available() {
        return getRequestType() != 3 &&
                getRequestType() != 4;
    }

}
