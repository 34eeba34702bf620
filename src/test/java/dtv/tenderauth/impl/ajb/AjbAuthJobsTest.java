package dtv.tenderauth.impl.ajb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ajb.AjbSwitch;
import dtv.pos.register.Register;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs A1, A2, A3 (AJB credit, debit and check) run from the register against the AJB switch stand-in. */
class AjbAuthJobsTest {

    private static final String CHECK = "tender=CHECK line.bankId=021000021 line.checkAccountNumber=123456789 "
        + "line.entryMethodCode=KEYBOARD id.idNumber=GA1234567 id.issuingAuthority=US_GA line.beginDateTimestamp=2026-03-01";
    private static final String DEBIT = "tender=DEBIT_CARD line.accountNumber=4111111111111111 "
        + "line.encryptedPin=A1B2C3D4E5F60718 line.additionalPinSecurityInfo=FFFF9876543210E00001";

    private static final ByteArrayOutputStream SWITCH_LOG = new ByteArrayOutputStream();
    private static AjbSwitch switch_;

    @BeforeAll
    static void startSwitch() throws Exception {
        switch_ = AjbSwitch.start(9110, 100000, new PrintStream(SWITCH_LOG, true, "UTF-8"));
    }

    @AfterAll
    static void stopSwitch() throws Exception {
        switch_.close();
    }

    static String run(String argInput, String argArgs) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Register.run(new ByteArrayInputStream(argInput.getBytes(StandardCharsets.UTF_8)),
            new PrintStream(out, true, "UTF-8"), argArgs.split(" "));
        return out.toString("UTF-8");
    }

    private static String switchLog() {
        return SWITCH_LOG.toString(StandardCharsets.UTF_8);
    }

    /** Each communicator frames the request, reads the whole reply and sends the "901" acknowledgement it asks for. */
    @Test
    void a1CreditIsApprovedAndAcknowledgedThroughEachCommunicator() throws Exception {
        String[] methods = {"AJB_CREDIT", "AJB_CREDIT_LENGTH", "AJB_CREDIT_STXETX", "AJB_CREDIT_FIPAY"};
        String[] framings = {"length", "length", "STX/ETX", "length"};
        for (int i = 0; i < methods.length; i++) {
            String method = methods[i];
            SWITCH_LOG.reset();
            String out = run("", "AuthorizeTenderOp authMethod=" + method
                + " amount=25.00 line.accountNumber=4111111111111111 line.expirationDateString=1299");
            assertTrue(out.contains("AjbCreditResponse success=true"), method + out);
            assertTrue(switchLog().contains("framed by " + framings[i]), method + switchLog());
            String trace = out.replaceAll("(?s).*BankReferenceNumber=(\\d+).*", "$1");
            Thread.sleep(300);
            assertTrue(switch_.getAcknowledged().contains(trace), method + " " + trace + " " + switch_.getAcknowledged());
        }
    }

    @Test
    void a1CreditDeclinedOrReferredByTheSwitch() throws Exception {
        String out = run("CANCEL\n", "AuthorizeTenderOp authMethod=AJB_CREDIT amount=25.00 line.accountNumber=4111111111111112");
        assertTrue(out.contains("message=Declined: INVALID ACCOUNT"), out);
        assertTrue(out.contains("actions: CANCEL   (not offered: RETRY MANUAL_AUTH)"), out);
        out = run("MANUAL_AUTH\nA77\n", "AuthorizeTenderOp authMethod=AJB_CREDIT amount=1500.00 line.accountNumber=4111111111111111");
        assertTrue(out.contains("message=Call the authorization center: CALL CENTER"), out);
        assertTrue(out.contains("AuthorizationCode=A77"), out);
    }

    @Test
    void a2DebitIsApproved() throws Exception {
        String out = run("", "AuthorizeTenderOp authMethod=AJB_DEBIT amount=40.00 " + DEBIT);
        assertTrue(out.contains("AjbDebitResponse success=true"), out);
        assertTrue(switchLog().contains(",Debit,") && switchLog().contains("A1B2C3D4E5F60718\u001cFFFF9876543210E00001"),
            switchLog());
    }

    /** The switch loses the reply to an amount ending in 99 cents: the request was sent, so it is reversed. */
    @Test
    void a2DebitWhoseReplyIsLostIsReversed() throws Exception {
        for (String method : new String[] {"AJB_DEBIT", "AJB_DEBIT_FIPAY"}) {
            String out = run("CANCEL\n", "AuthorizeTenderOp amount=41.99 authMethod=" + method + " " + DEBIT);
            assertTrue(out.contains("message=The authorization host cannot be reached."), out);
            assertTrue(switchLog().matches("(?s).*request 100,.*,4199,.*\\*RevStan.*reply 101,,,0,.*REVERSED.*"), switchLog());
            SWITCH_LOG.reset();
        }
    }

    @Test
    void a3CheckApprovedThenDeclinedAsDuplicateAndCertegy() throws Exception {
        String out = run("", "AuthorizeTenderOp authMethod=AJB_CHECK amount=120.00 line.checkSequenceNumber=2001 " + CHECK);
        assertTrue(out.contains("AjbCheckResponse success=true"), out);
        assertTrue(switchLog().contains(",GA,GA1234567,"), "the state code map applies to field 28: " + switchLog());
        out = run("CANCEL\n", "AuthorizeTenderOp authMethod=AJB_CHECK amount=120.00 line.checkSequenceNumber=2001 " + CHECK);
        assertTrue(out.contains("message=Declined: DUPLICATE CHECK"), out);
        out = run("", "AuthorizeTenderOp authMethod=AJB_CHECK_CERTEGY amount=60.00 line.checkSequenceNumber=2002 " + CHECK);
        assertTrue(out.contains("AjbCheckResponse success=true"), out);
        String certegy = switchLog().replaceAll("(?s).*(request 100,[^\n]*C2002[^\n]*).*", "$1");
        assertTrue(certegy.contains("T021000021A123456789C2002") && !certegy.contains("GA1234567"), certegy);
    }

    /** The manual number of a check is 8000 + (day of year + dollars + last digit of the ID) % 1000, or the next day's. */
    @Test
    void a3ManualCheckNumberRule() throws Exception {
        String out = run("MANUAL_AUTH\n8594\nMANUAL_AUTH\n8592\n",
            "AuthorizeTenderOp authMethod=AJB_CHECK amount=525.00 line.checkSequenceNumber=2003 " + CHECK);
        assertEquals(2, out.split("message=The authorization number is not valid\\.", -1).length, out);
        assertTrue(out.contains("AdjudicationCode=AUTHORIZED_MANUAL, AuthorizationCode=8592"), out);
        out = run("MANUAL_AUTH\n8593\n",
            "AuthorizeTenderOp authMethod=AJB_CHECK amount=525.00 line.checkSequenceNumber=2004 " + CHECK);
        assertTrue(out.contains("AuthorizationCode=8593"), out);
    }
}
