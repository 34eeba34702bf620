/*
 * Tests the TransArmor ops of the PIN pad through Register.run. run gives every session the
 * XPAY_TA_CREDIT method and the MASTERCARD,VISA tenders. The pad takes its card from two system
 * properties: track 2 data for a read card, and a PAN entry or CANCEL for keyed entry. Each test
 * sets the properties it needs, and clear() removes both. Before each test the pad's TransArmor
 * flag is reset so that every test starts unregistered. One Xpay gateway serves the whole class.
 */
package dtv.tenderauth.impl.transarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.hardware.HardwareMgr;
import dtv.pos.register.Register;
import dtv.pos.register.returns.ReturnManager;
import dtv.util.temp.InjectionHammer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.xpay.XpayGatewayServer;

/** The TransArmor ops on the stand-in PIN pad, authorizing through XPAY_TA_CREDIT on the Xpay stand-in. */
class TransArmorOpsTest {

    /**
     * System property holding the track 2 data the pad returns.
     */
    private static final String TRACK2 = "dtv.hardware.PinPad.transArmorTrack2";
    /**
     * System property holding what the customer keys on the pad.
     */
    private static final String PAN_ENTRY = "dtv.hardware.PinPad.panEntry";
    /**
     * Static so that one gateway is started for the whole class and stopped after its last test.
     */
    private static XpayGatewayServer gateway_;

    @BeforeAll
    static void start() throws Exception {
        gateway_ = XpayGatewayServer.start(XpayGatewayServer.DEFAULT_PORT);
    }

    @AfterAll
    static void stop() {
        gateway_.stop();
    }

    @BeforeEach
    void notRegistered() {
        // The pad belongs to the shared HardwareMgr instance, so a registration would carry over
        // into the next test unless it is reset here.
        InjectionHammer.getInstance(HardwareMgr.class).getPinPad().setTransArmorFlag(false);
    }

    @AfterEach
    void clear() {
        // System properties are shared by the whole JVM. If they were left set, a later test would
        // read a card it never set.
        System.clearProperty(TRACK2);
        System.clearProperty(PAN_ENTRY);
    }

    private static String run(String argInput, String... argArgs) throws Exception {
        // Two fixed settings are added after the caller's ops and arguments.
        String[] args = new String[argArgs.length + 2];
        System.arraycopy(argArgs, 0, args, 0, argArgs.length);
        args[argArgs.length] = "authMethod=XPAY_TA_CREDIT";
        args[argArgs.length + 1] = "tenders=MASTERCARD,VISA";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Register.run(new ByteArrayInputStream(argInput.getBytes(StandardCharsets.UTF_8)),
            new PrintStream(out, true, "UTF-8"), args);
        return out.toString("UTF-8");
    }

    private static void pinPadGivesCard() {
        // Gives the pad a card to read. Without it, registration is declined, as
        // failedRegistrationIsReportedAndBackOfficeRetries shows.
        System.setProperty(TRACK2, ";5454545454545454=28121010000000000000?");
    }

    @Test
    void registrationAtStartUpEnablesTheDevice() throws Exception {
        pinPadGivesCard();
        String out = run("", "TransArmorWaitForHardwareSetupOp", "noLine=true");
        assertTrue(out.contains("background: TENDER XpayCreditAuthResponse success=true"), out);
        assertTrue(out.contains("token=9"), out);
        assertTrue(out.contains("transArmorEnabled=true"), out);
    }

    @Test
    void failedRegistrationIsReportedAndBackOfficeRetries() throws Exception {
        // No card is set, so registration is declined and OK closes the prompt.
        String out = run("OK\n", "TransArmorWaitForHardwareSetupOp", "noLine=true");
        assertTrue(out.contains("prompt HARDWARE_STARTUP_MSGS | The PIN pad could not be registered with TransArmor: "
            + "Not accepted: account number not valid"), out);
        assertTrue(out.contains("transArmorEnabled=false"), out);
        // RETRY fails again with no card, so the prompt appears twice. Splitting on it yields one
        // more piece than it has matches.
        out = run("RETRY\nOK\n", "TransArmorWaitForHardwareSetupBackOfficeOp", "noLine=true");
        assertEquals(2, out.split("prompt HARDWARE_STARTUP_MSGS").length - 1, out);
    }

    @Test
    void deviceKeyUpdateSucceedsOrFails() throws Exception {
        pinPadGivesCard();
        String out = run("OK\n", "TransArmorAdvancedDDKOp", "noLine=true");
        assertTrue(out.contains("prompt TR_DEVICE_KEY_UPDATED"), out);
        assertTrue(out.contains("transArmorEnabled=true"), out);
        // With the track 2 data removed, the next key update fails and leaves the device disabled.
        System.clearProperty(TRACK2);
        out = run("CANCEL\nOK\n", "TransArmorAdvancedDDKOp", "noLine=true");
        assertTrue(out.contains("prompt TR_DEVICE_KEY_UPDATE_FAILED | Call the help desk"), out);
        assertTrue(out.contains("transArmorEnabled=false"), out);
    }

    @Test
    void binExclusionListIsLoadedFromTheFileNamedForThePinPad(@TempDir Path argDir) throws Exception {
        pinPadGivesCard();
        // A file under any other name is ignored: no request is sent, and the file stays where it
        // is.
        File other = Files.writeString(argDir.resolve("bins-2026.tgx"), "BIN table").toFile();
        String out = run("", "TransArmorUpdateBINExclusionListOp", "noLine=true", "param.updateDir=" + argDir);
        assertFalse(out.contains("XpayCreditAuthResponse"), out);
        assertTrue(other.exists());
        // A file named kmailin.tgx is sent. Once the gateway accepts it, the file is removed.
        File bins = Files.writeString(argDir.resolve("kmailin.tgx"), "BIN table").toFile();
        out = run("", "TransArmorUpdateBINExclusionListOp", "noLine=true", "param.updateDir=" + argDir);
        assertTrue(out.contains("event: XpayCreditAuthResponse success=true"), out);
        assertTrue(out.contains("transArmorEnabled=true"), out);
        assertFalse(bins.exists());
    }

    @Test
    void returnLookupGetsTheCardsToken() throws Exception {
        // The token is 9, then eleven digits, then the card's last four, so 4111111111111111 must
        // give 9 followed by eleven digits and 1111.
        String out = run("", "RetrieveTokenForTransArmorLookupOp", "noLine=true", "returnCard=4111111111111111=1299");
        assertTrue(out.contains("event: XpayCreditAuthResponse success=true"), out);
        assertTrue(InjectionHammer.getInstance(ReturnManager.class).getReturnLookupToken().matches("9\\d{11}1111"));
    }

    @Test
    void enableCheckStopsOnlyAnUnregisteredDevice() throws Exception {
        // The device is still unregistered from notRegistered, so the check stops the session with
        // a prompt and an error.
        String out = run("OK\n", "VerifyTransArmorEnableOp");
        assertTrue(out.contains("prompt TRANSARMOR_NOT_ACTIVATED"), out);
        assertTrue(out.contains("   error"), out);
        pinPadGivesCard();
        // Registering in the same session first makes the check not applicable.
        out = run("", "TransArmorWaitForHardwareSetupOp", "VerifyTransArmorEnableOp", "noLine=true");
        assertTrue(out.contains("== op VerifyTransArmorEnableOp\n   not applicable"), out);
    }

    @Test
    void cardKeyedOnThePinPadFillsTheLine() throws Exception {
        // The keyed card number, then = and the expiry 1299.
        System.setProperty(PAN_ENTRY, "5454545454545454=1299");
        // MANUAL_ENTRY chooses keying on the pad. The number is matched to MASTERCARD, and the
        // line is filled with the pad as its entry method.
        String out = run("MANUAL_ENTRY\n", "TransArmorPromptCreditCardInfoOp");
        assertTrue(out.contains("event: PanEntryEvent[PAN_ENTRY]"), out);
        assertTrue(out.contains("TenderId=MASTERCARD"), out);
        assertTrue(out.contains("ExpirationDateString=1299, EntryMethodCode=PinPad.PINPAD"), out);
    }

    @Test
    void entryCancelledOnThePinPadOrAtTheRegister() throws Exception {
        // CANCEL as the PAN entry stands for the customer cancelling on the pad. OK closes the
        // prompt that follows, and EXIT leaves.
        System.setProperty(PAN_ENTRY, "CANCEL");
        String out = run("MANUAL_ENTRY\nOK\nEXIT\n", "TransArmorPromptCreditCardInfoOp");
        assertTrue(out.contains("prompt PAN_ENTRY_CUST_CANCELED"), out);
        System.clearProperty(PAN_ENTRY);
        // With nothing keyed, EXIT at the register ends the op in an error and leaves manual card
        // entry off.
        out = run("MANUAL_ENTRY\nEXIT\n", "TransArmorPromptCreditCardInfoOp");
        assertTrue(out.contains("   > EXIT\n   error"), out);
        assertTrue(out.contains("manualCardEntry=false"), out);
    }
}
