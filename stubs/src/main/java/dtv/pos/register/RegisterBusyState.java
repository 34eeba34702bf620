package dtv.pos.register;
// Stand-in for the POS host's busy indicator (IBusyState) of the register: it is logged.

import dtv.i18n.IFormattable;
import dtv.pos.iframework.IBusyState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** The register's "busy" indicator: logs when it is shown and hidden. */
public class RegisterBusyState implements IBusyState {

    private static final Logger LOG = LogManager.getLogger(RegisterBusyState.class);

    @Override
    public void start(IFormattable argMessage) {
        LOG.info("busy: " + argMessage);
    }

    @Override
    public void end() {
        LOG.info("busy: ended");
    }
}
