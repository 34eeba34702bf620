package dtv.pos.hardware.op;
// Stand-in for the POS host's start-up op dtv.pos.hardware.op.WaitForHardwareSetupAtStartupOp (members the module uses).

import dtv.hardware.HardwareMgr;
import dtv.hardware.HardwareStartupMessages;
import dtv.pos.common.PromptKey;
import dtv.pos.framework.op.OpState;
import dtv.pos.framework.op.Operation;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Waits until the devices have started, then shows the messages of the start (prompt HARDWARE_STARTUP_MSGS) if
 * there are any; the answer to that prompt ends the op.
 */
public class WaitForHardwareSetupAtStartupOp extends Operation {

    /** Showing the messages of the start. */
    protected static final OpState HARDWARE_MSGS_PROMPT = new OpState("HARDWARE_MSGS_PROMPT");
    /** Starting the devices again. */
    protected static final OpState RETRY = new OpState("RETRY");

    protected static final Logger adminLogger_ = LogManager.getLogger("ADMIN");

    @Inject
    private HardwareMgr _hardwareMgr;

    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        if (getOpState() == null) {
            return handleStartupMessages(_hardwareMgr.waitForStartupComplete());
        }
        setCancelable(true);
        return HELPER.completeResponse();
    }

    /** @return the prompt with the messages of the start, or complete if there are none */
    protected IOpResponse handleStartupMessages(HardwareStartupMessages argMsgs) {
        if (argMsgs.hasMessages()) {
            setOpState(HARDWARE_MSGS_PROMPT);
            adminLogger_.error(argMsgs);
            return HELPER.getPromptResponse(PromptKey.valueOf("HARDWARE_STARTUP_MSGS"), argMsgs);
        }
        setCancelable(true);
        return HELPER.completeResponse();
    }

    /** Whether the op may be left (once the devices have started); the host records it, nothing is kept here. */
    protected void setCancelable(boolean argCancelable) {
    }
}
