package dtv.tenderauth.impl.transarmor;

import dtv.hardware.HardwareMgr;
import dtv.hardware.HardwareStartupMessages;
import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.IResourceFormattable;
import dtv.pos.common.PromptKey;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.action.IXstDataActionKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;

import javax.inject.Inject;

public class TransArmorWaitForHardwareSetupBackOfficeOp
        extends TransArmorWaitForHardwareSetupOp {

    protected static final IXstDataActionKey RETRY_ACTION = XstDataActionKey.valueOf("RETRY");
    @Inject
    private HardwareMgr _hardwareMgr;


    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        if (argEvent instanceof IXstDataAction) {
            return handleDataAction((IXstDataAction) argEvent);
        }
        return super.handleOpExec(argEvent);
    }

    /**
     * Handles the case where a data action was received. The {@link #RETRY_ACTION} will allow a user to retry
     * the startup of a checked out device.
     * 
     * @param argEvent - the {@code IXstDataAction} instance received.
     * @return an {@code IOpResponse} instance to continue processing.
     */
    protected IOpResponse handleDataAction(IXstDataAction argEvent) {
        if (argEvent.getActionKey() == RETRY_ACTION) {
            HardwareStartupMessages msgs = _hardwareMgr.restart();
            setStartupMessages(msgs);
            return handleInitialState();
        }
        setCancelable(true);
        return HELPER.completeResponse();
    }

    /**
     * Inspects the msgs instance for actual messages. If any messages exist then they will be displayed to the user and
     * an {@link IOpResponse} instance returned. Otherwise the operation will continue to flow.
     * 
     * @param argMsgs - the {@link HardwareStartupMessages} instance.
     * @return the {@code IOpResponse} instance determined.
     */
    @Override
    protected IOpResponse handleStartupMessages(HardwareStartupMessages argMsgs) {
        if (argMsgs.hasMessages()) {
            setOpState(HARDWARE_MSGS_PROMPT);
            FormattableFactory FF = FormattableFactory.getInstance();
            IResourceFormattable helpDeskPhoneNumber = (IResourceFormattable) FF.getTranslatable("_generalHelpDesk");
            helpDeskPhoneNumber.setResourceBundleName("dtv.pos.i18n.phone");
            adminLogger_.error(argMsgs);
            return HELPER.getPromptResponse(PromptKey.valueOf("HARDWARE_STARTUP_MSGS"), argMsgs, helpDeskPhoneNumber);
        }
        setCancelable(true);
        return HELPER.completeResponse();
    }

    @Override
    protected boolean isTransArmorRegistrationRequired() {
        return _hardwareMgr.getPinPad() != null;
    }

}
