package dtv.hardware;
// Stand-in for the POS host's hardware manager interface dtv.hardware.IHardwareMgr (members the module calls).

import dtv.hardware.posprinting.IDtvPosPrinter;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.ppad.IDtvPinPad;
import dtv.pos.iframework.hardware.IHardwareType;

import java.util.List;

/** Gives access to the register's devices. */
public interface IHardwareMgr {

    /** @return the PIN pad */
    IDtvPinPad getPinPad();

    /** @return true if a contactless (RFID) card reader is attached */
    boolean isRfidCreditReaderPresent();

    /**
     * @param argUse the printer's use/name
     * @return the printer, or null if no such printer is attached
     */
    IDtvPosPrinter getPOSPrinter(String argUse);

    /**
     * @param argType a hardware type
     * @return the attached devices the operator may choose from for that type
     */
    @SuppressWarnings("rawtypes")
    List<IHardwareType> getSelectableHardwareList(IHardwareType<?> argType);

    /** @return true if the operator has a list of devices to choose from for the type */
    boolean hasDeviceList(IHardwareType<?> argType);

    /**
     * Prints the receipts of a stack.
     *
     * @param argStack the receipts
     * @param argCallback told about the print's progress; may be null
     * @param argWait true to wait until printing has ended
     */
    void print(RcptStack argStack, Object argCallback, boolean argWait);

    /** @return the thread group that device threads run in */
    ThreadGroup getHardwareThreadGroup();
}
