package dtv.hardware.ppad;
// Stand-in for the POS host's PIN pad interface dtv.hardware.ppad.IDtvPinPad (members the module calls).

import dtv.pos.iframework.event.IXstEvent;

import java.io.File;

/** A PIN pad with the TransArmor (First Data tokenisation) functions and manual card entry. */
public interface IDtvPinPad {

    /** @return true if the PIN pad is connected and enabled */
    boolean isPresent();

    /** @return true if the PIN pad is registered with TransArmor */
    boolean isTransArmorEnable();

    /** Records whether the PIN pad is registered with TransArmor. */
    void setTransArmorFlag(Boolean argEnabled);

    /** Runs the TransArmor registration on the PIN pad; the event carries what the PIN pad produced. */
    IXstEvent registerForTransArmor() throws PinPadException;

    /** Runs the TransArmor device key (DDK) update on the PIN pad. */
    IXstEvent advancedDDKForTransArmor() throws PinPadException;

    /** Runs the BIN exclusion list update on the PIN pad. */
    IXstEvent updateBINExclusionList() throws PinPadException;

    /**
     * Loads a TransArmor file (the BIN exclusion table) onto the PIN pad.
     *
     * @return true if the file was loaded
     */
    boolean storeTransArmorFile(File argFile) throws PinPadException;

    /**
     * Starts manual card entry on the PIN pad; the result arrives later as a {@link PanEntryEvent}.
     *
     * @param argPanPrompt prompt for the card number
     * @param argPanMinLength minimum card number length
     * @param argPanMaxLength maximum card number length
     * @param argTimeout entry timeout in seconds (0: none)
     * @param argExpDatePrompt prompt for the expiry date
     * @param argExpDateMode expiry date entry mode
     * @param argCvvPrompt prompt for the CVV
     * @param argCvvMaxLength maximum CVV length
     */
    void startManualCardEntry(String argPanPrompt, int argPanMinLength, int argPanMaxLength, int argTimeout,
            String argExpDatePrompt, int argExpDateMode, String argCvvPrompt, int argCvvMaxLength)
            throws PinPadException;

    /** Ends a manual card entry that is in progress. */
    void abortManualCardEntry();
}
