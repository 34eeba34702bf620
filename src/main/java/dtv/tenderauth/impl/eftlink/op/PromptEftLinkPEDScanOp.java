/*
 * Prompts for a scan on an EFTLink payment device and records the scanned device id. The op
 * registers as an observer of hardware-device input. When an EftlinkPEDScanEvent arrives,
 * handlePromptResponse stores its string data under SCANNED_EFTLINK_PED_ID and completes. The op
 * applies only when the system configuration enables payment device scan. A DISPLAY_LIST data
 * action also completes the op, without storing any id.
 */
package dtv.tenderauth.impl.eftlink.op;

import dtv.hardware.events.EftlinkPEDScanEvent;
import dtv.hardware.types.InputType;
import dtv.pos.common.SysConfigAccessor;
import dtv.pos.common.ValueKeys;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.framework.op.AbstractPromptOp;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.action.IXstDataActionKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventObserver;
import dtv.pos.iframework.event.IXstEventType;
import dtv.pos.iframework.op.IOpResponse;

import javax.inject.Inject;

import manito.eft.common.properties.EFTConfigProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PromptEftLinkPEDScanOp extends AbstractPromptOp implements IXstEventObserver {
    private static final Logger          LOG    = LogManager.getLogger(PromptEftLinkPEDScanOp.class);

    /**
     * Hardware-device input is the single event type this observer subscribes to.
     */
    private static final IXstEventType[] EVENTS = new IXstEventType[] { InputType.INPUT_HARDWARE_DEVICE };
    /**
     * This key is compared against incoming data actions in handleDataAction; it is built by name,
     * so the name must match the key of the configured action.
     */
    private static final IXstDataActionKey DISPLAY_LIST = XstDataActionKey.valueOf("DISPLAY_LIST");
    @Inject private SysConfigAccessor _sysConfig;

    /*
     * (non-Javadoc)
     * @see dtv.pos.framework.op.AbstractPromptOp#getDefaultPromptKey()
     */
    @Override
    public String getDefaultPromptKey() {
        return "EFTLINK_PED_SCAN";
    }

    /*
     * (non-Javadoc)
     * @see dtv.pos.iframework.event.IXstEventObserver#getObservedEvents ()
     */
    @Override
    public IXstEventType[] getObservedEvents() {
        return EVENTS;
    }

    /*
     * (non-Javadoc)
     * @see dtv.pos.framework.op.AbstractPromptOp#handlePromptResponse(dtv.pos. iframework.event.IXstEvent)
     */
    @Override
    public IOpResponse handlePromptResponse(IXstEvent argEvent) {
        // Only the EFTLink scan event carries the device id, so it is the one event type accepted
        // here; any other event is logged with its class and gets null instead of a completed
        // response.
        if (argEvent instanceof EftlinkPEDScanEvent) {
            String scannedData = argEvent.getStringData();
            setScopedValue(ValueKeys.SCANNED_EFTLINK_PED_ID, scannedData);
            return HELPER.completeResponse();
        }
        else {
            LOG.error("Received an unknown event of type " + argEvent.getClass());
            return null;
        }
    }

	/*
     * (non-Javadoc)
     * @see dtv.pos.framework.op.Operation#isOperationApplicable()
     */
    @Override
    public boolean isOperationApplicable() {
    	
    	// Reads the PEDPoolOneCatchAllChannel0 EFTLink property; the value is not used here
    	EFTConfigProperties props = EFTConfigProperties.getInstance();
    	props.getBoolean("PEDPoolOneCatchAllChannel0", true);

        // Whether the op runs depends only on this system config flag; when the flag is false the
        // scan prompt is not applicable.
        return _sysConfig.getEnablePaymentDeviceScan();
    }

    /*
     * (non-Javadoc)
     * @see dtv.pos.framework.op.AbstractPromptOp#handleDataAction(dtv.pos.iframework.action.IXstDataAction)
     */
    @Override
    protected IOpResponse handleDataAction(IXstDataAction argEvent) {
        // A DISPLAY_LIST action ends the op with a completed response and leaves
        // SCANNED_EFTLINK_PED_ID unset; every other action goes to the superclass handling.
        if (DISPLAY_LIST.equals(argEvent.getActionKey())) {
            return HELPER.completeResponse();
        }
        else {
            return super.handleDataAction(argEvent);
        }
    }
}
