package dtv.hardware;
// Stand-in for the POS host's hardware manager dtv.hardware.HardwareMgr (members the module calls).
// No real device is attached. The PIN pad is a plain stand-in: it is present unless the system property
// dtv.hardware.PinPad.present is "false", and it starts registered with TransArmor only if
// dtv.hardware.PinPad.transArmorEnabled is "true". What the PIN pad returns is the run's input: its TransArmor
// utility calls (registration, key update, BIN list update) return the track 2 data dtv.hardware.PinPad.transArmorTrack2,
// and manual card entry posts a PanEntryEvent with dtv.hardware.PinPad.panEntry ("<card number>=<MMyy>", or "CANCEL"
// for a customer who cancels; none is posted while it is unset). No printer, drawer or RFID reader is attached.

import dtv.event.EventDescriptor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.events.TransArmorUtilityEvent;
import dtv.hardware.posprinting.IDtvPosPrinter;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.ppad.IDtvPinPad;
import dtv.hardware.ppad.PanEntryEvent;
import dtv.hardware.ppad.PinPadException;
import dtv.hardware.rcptbuilding.IRcpt;
import dtv.hardware.types.HardwareType;
import dtv.hardware.types.InputType;
import dtv.i18n.FormattableFactory;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.hardware.IHardwareType;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** The register's devices: one stand-in PIN pad, nothing else. Receipts "printed" are written to standard output. */
public class HardwareMgr implements IHardwareMgr, IHardwareHelper {

    private static final Logger LOG = LogManager.getLogger(HardwareMgr.class);

    /** The PIN pad's hardware type. */
    public static final IHardwareType<?> PIN_PAD_TYPE = HardwareType.forUse("PinPad", "PINPAD");

    private final ThreadGroup hardwareThreads_ = new ThreadGroup("hardware");
    private final StandInPinPad pinPad_ = new StandInPinPad(
            !"false".equalsIgnoreCase(System.getProperty("dtv.hardware.PinPad.present", "true")),
            Boolean.getBoolean("dtv.hardware.PinPad.transArmorEnabled"));

    @Override
    public IDtvPinPad getPinPad() {
        return pinPad_;
    }

    @Override
    public boolean isRfidCreditReaderPresent() {
        return false;
    }

    @Override
    public IDtvPosPrinter getPOSPrinter(String argUse) {
        return null;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List<IHardwareType> getSelectableHardwareList(IHardwareType<?> argType) {
        return Collections.emptyList();
    }

    @Override
    public boolean hasDeviceList(IHardwareType<?> argType) {
        return false;
    }

    /** Writes each receipt of the stack, with its target printer, to standard output. */
    @Override
    public void print(RcptStack argStack, Object argCallback, boolean argWait) {
        if (argStack == null) {
            return;
        }
        for (IRcpt rcpt : argStack.getRcpts()) {
            Object target = (rcpt.getPrinterTargetInfo() == null) ? null : rcpt.getPrinterTargetInfo().getPrinterType();
            System.out.println("[print " + target + "] " + rcpt);
        }
    }

    @Override
    public ThreadGroup getHardwareThreadGroup() {
        return hardwareThreads_;
    }

    /** Only the PIN pad is enabled, when it is present. */
    @Override
    public boolean isHardwareEnabled(String argHardwareTypeName) {
        return PIN_PAD_TYPE.getName().equals(argHardwareTypeName) && pinPad_.isPresent();
    }

    /**
     * Waits until the devices have started; the stand-in devices start at once.
     *
     * @return the messages of the start (a missing PIN pad is reported)
     */
    public HardwareStartupMessages waitForStartupComplete() {
        HardwareStartupMessages messages = new HardwareStartupMessages();
        if (!pinPad_.isPresent()) {
            messages.appendMessage(FormattableFactory.getInstance().getLiteral("PIN pad not present"));
        }
        return messages;
    }

    /**
     * Restarts the devices.
     *
     * @return the messages of the start
     */
    public HardwareStartupMessages restart() {
        return waitForStartupComplete();
    }

    /** @return the PIN pad's state: present, TransArmor registered, manual card entry in progress */
    public String describePinPad() {
        return "PIN pad: present=" + pinPad_.isPresent() + ", transArmorEnabled=" + pinPad_.isTransArmorEnable()
            + ", manualCardEntry=" + pinPad_.manualEntryActive_;
    }

    /** The stand-in PIN pad: keeps its TransArmor flag; its calls return what the run's input gives it. */
    private static final class StandInPinPad implements IDtvPinPad {

        private final boolean present_;
        private volatile boolean transArmorEnabled_;
        private volatile boolean manualEntryActive_;

        StandInPinPad(boolean argPresent, boolean argTransArmorEnabled) {
            present_ = argPresent;
            transArmorEnabled_ = argTransArmorEnabled;
        }

        @Override
        public boolean isPresent() {
            return present_;
        }

        @Override
        public boolean isTransArmorEnable() {
            return transArmorEnabled_;
        }

        @Override
        public void setTransArmorFlag(Boolean argEnabled) {
            transArmorEnabled_ = Boolean.TRUE.equals(argEnabled);
        }

        @Override
        public IXstEvent registerForTransArmor() throws PinPadException {
            return utilityEvent("registration");
        }

        @Override
        public IXstEvent advancedDDKForTransArmor() throws PinPadException {
            return utilityEvent("device key update");
        }

        @Override
        public IXstEvent updateBINExclusionList() throws PinPadException {
            return utilityEvent("BIN exclusion list update");
        }

        /** The file is "loaded" if it is a readable file. */
        @Override
        public boolean storeTransArmorFile(File argFile) throws PinPadException {
            checkPresent();
            return (argFile != null) && argFile.isFile() && argFile.canRead();
        }

        @Override
        public void startManualCardEntry(String argPanPrompt, int argPanMinLength, int argPanMaxLength, int argTimeout,
                String argExpDatePrompt, int argExpDateMode, String argCvvPrompt, int argCvvMaxLength)
                throws PinPadException {
            checkPresent();
            manualEntryActive_ = true;
            LOG.info("manual card entry started on the PIN pad: " + argPanPrompt);
            String entry = System.getProperty("dtv.hardware.PinPad.panEntry");
            if (entry != null) {
                manualEntryActive_ = false;
                String[] panExpiry = entry.split("=");
                PanEntryEvent event = "CANCEL".equalsIgnoreCase(entry)
                    ? new PanEntryEvent(InputType.PAN_ENTRY_CANCELED, PIN_PAD_TYPE, null, null)
                    : new PanEntryEvent(InputType.PAN_ENTRY, PIN_PAD_TYPE, panExpiry[0],
                        (panExpiry.length > 1) ? panExpiry[1] : null);
                new DefaultEventor(new EventDescriptor(HardwareMgr.class)).post(event.getType(), event);
            }
        }

        @Override
        public void abortManualCardEntry() {
            if (manualEntryActive_) {
                LOG.info("manual card entry aborted on the PIN pad");
            }
            manualEntryActive_ = false;
        }

        private IXstEvent utilityEvent(String argOperation) throws PinPadException {
            checkPresent();
            LOG.info("TransArmor " + argOperation + " on the PIN pad");
            return new TransArmorUtilityEvent(PIN_PAD_TYPE, null, System.getProperty("dtv.hardware.PinPad.transArmorTrack2"));
        }

        private void checkPresent() throws PinPadException {
            if (!present_) {
                throw new PinPadException("PIN pad not present");
            }
        }
    }
}
