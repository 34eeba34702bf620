package dtv.tenderauth;

import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the record of recent communication with the authorization hosts.
 */
public class AuthManager {

    private static final Logger COMMS_LOG = LogManager.getLogger("TENDER_AUTH_COMMS");

    private final Consumer<String> recentCommunicationConsumer_ = COMMS_LOG::info;

    /** @return where the communicators write what they send and receive */
    public Consumer<String> getRecentCommunicationConsumer() {
        return recentCommunicationConsumer_;
    }
}
