/*
 * Tests room charges and their voids through Register.run against an Opera PMS server on port 5110
 * that holds one guest record. run appends the room charge settings to every argument list and
 * returns the transcript. Each test starts its own PMS, so posting numbers count up from 1 within
 * one test. pmsThatCannotBeReachedOffersRetry starts no PMS, which is why stopPms checks for null.
 */
package dtv.tenderauth.impl.opera;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.pos.register.Register;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import opera.OperaPmsServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Room charges and their voids, run from the register stand-in against the Opera PMS stand-in. */
class OperaRoomChargeTest {

    private OperaPmsServer pms_;

    /** Starts the PMS on the port of AuthConfig.xml, with guest 1 in room 101 (limit 100.00). */
    private void startPms() throws Exception {
        // The guest record is a single string whose fields are split by semicolons.
        pms_ = OperaPmsServer.start(5110, List.of("1;101;DE LA TÖRRE;100.00"));
    }

    @AfterEach
    void stopPms() throws Exception {
        // pms_ is null when the test never started a PMS.
        if (pms_ != null) {
            pms_.close();
        }
    }

    private static String run(String argInput, String argGuestName, String... argArgs) throws Exception {
        // The seven fixed settings go after the caller's ops and arguments, so the op names stay
        // first. The guest name is the only part that changes.
        String[] args = new String[argArgs.length + 7];
        System.arraycopy(argArgs, 0, args, 0, argArgs.length);
        System.arraycopy(new String[] {"authMethod=OPERA_ROOM_CHARGE", "tender=ROOM_CHARGE", "tenderType=CREDIT_CARD",
            "property.ROOM_NUMBER=101", "property.GUEST_NAME=" + argGuestName, "guest.listNumber=1",
            "guest.postInformation=Bar & Grill"}, 0, args, argArgs.length, 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Input is encoded and output decoded as UTF-8, so that the non-ASCII letter of the guest
        // name arrives and prints unchanged.
        Register.run(new ByteArrayInputStream(argInput.getBytes(StandardCharsets.UTF_8)),
            new PrintStream(out, true, "UTF-8"), args);
        return out.toString("UTF-8");
    }

    @Test
    void chargeUpToTheCreditLimitIsPosted() throws Exception {
        startPms();
        // The name is given in a different letter case from the PMS record, and 100.00 equals the
        // limit. The charge is posted all the same.
        String out = run("", "de la Törre", "AuthorizeTenderOp", "amount=100.00");
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Room charge posted (posting 1)"), out);
        assertTrue(out.contains("AuthorizationCode=1, AdjudicationCode=OK"), out);
    }

    @Test
    void voidRoomChargeOpTakesThePostedChargeBack() throws Exception {
        startPms();
        // One session posts 60.00 as posting 1, and the void takes it back as posting 2.
        String out = run("", "DE LA TÖRRE", "AuthorizeTenderOp", "VoidRoomChargeOp", "amount=60.00");
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Room charge taken back (posting 2)"), out);
        // the credit is free again: the whole limit can be charged
        out = run("", "DE LA TÖRRE", "AuthorizeTenderOp", "amount=100.00");
        assertTrue(out.contains("Room charge posted (posting 3)"), out);
    }

    @Test
    void refusedChargeShowsOperasReasonOffersNoManualAuthAndCancelVoidsTheLine() throws Exception {
        startPms();
        // 100.01 is 0.01 over the limit, so Opera refuses the charge. CANCEL then leaves the line
        // marked void.
        String out = run("CANCEL\n", "DE LA TÖRRE", "AuthorizeTenderOp", "amount=100.01");
        assertTrue(out.contains("message: Room charge refused by Opera (LIMIT): Charge of 100.01 exceeds the credit limit"), out);
        assertTrue(out.contains("actions: RETRY CANCEL   (not offered: MANUAL_AUTH)"), out);
        assertTrue(out.contains("AdjudicationCode=REFUSED, Void=true"), out);
    }

    @Test
    void refusedVoidCompletesOrFailsByContinueOnFailure() throws Exception {
        startPms();
        // Auth code 9 names a posting that was never made, so the PMS answers NOPOST. With
        // ContinueOnFailure unset, CANCEL still lets the op complete.
        String out = run("CANCEL\n", "DE LA TÖRRE", "VoidRoomChargeOp", "line.authorizationCode=9", "amount=10.00");
        assertTrue(out.contains("(NOPOST): No posting of 10.00"), out);
        assertTrue(out.contains("   > CANCEL\n   complete"), out);
        // With ContinueOnFailure=false, the same refusal ends in an error.
        out = run("CANCEL\n", "DE LA TÖRRE", "VoidRoomChargeOp", "line.authorizationCode=9", "param.ContinueOnFailure=false");
        assertTrue(out.contains("   > CANCEL\n   error"), out);
    }

    @Test
    void pmsThatCannotBeReachedOffersRetry() throws Exception {
        // No PMS was started, so the connection fails. RETRY is offered along with CANCEL.
        String out = run("CANCEL\n", "DE LA TÖRRE", "AuthorizeTenderOp", "amount=10.00");
        assertTrue(out.contains("message: The authorization host cannot be reached."), out);
        assertTrue(out.contains("actions: RETRY CANCEL"), out);
    }
}
