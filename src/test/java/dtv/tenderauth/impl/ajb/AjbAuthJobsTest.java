package dtv.tenderauth.impl.ajb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ajb.AjbSwitch;
import dtv.data2.access.DataFactory;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.register.Register;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IPciScopeInfo;
import dtv.tenderauth.OfflineException;
import dtv.tenderauth.ReceiveTimeoutException;
import dtv.tenderauth.impl.AbstractCommunicator;
import dtv.util.temp.InjectionHammer;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AJB credit, debit and check run from the register against the AJB switch stand-in; the socket communicators also
 * against a host whose reply fails.
 */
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
    void creditIsApprovedAndAcknowledgedThroughEachCommunicator() throws Exception {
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
    void creditDeclinedOrReferredByTheSwitch() throws Exception {
        String out = run("CANCEL\n", "AuthorizeTenderOp authMethod=AJB_CREDIT amount=25.00 line.accountNumber=4111111111111112");
        assertTrue(out.contains("message=Declined: INVALID ACCOUNT"), out);
        assertTrue(out.contains("actions: CANCEL   (not offered: RETRY MANUAL_AUTH)"), out);
        out = run("MANUAL_AUTH\nA77\n", "AuthorizeTenderOp authMethod=AJB_CREDIT amount=1500.00 line.accountNumber=4111111111111111");
        assertTrue(out.contains("message=Call the authorization center: CALL CENTER"), out);
        assertTrue(out.contains("AuthorizationCode=A77"), out);
    }

    /**
     * A host (the first of two, the switch second) reads the request, then its reply cannot be read: a length that
     * is no number, the stream ends before or within the message. The request is not sent again to the switch.
     */
    @Test
    void failureAfterSendingIsNotResentToTheNextHost() throws Exception {
        String[] replies = {"ABCD", "", "0100101,,,0", "", "\u0002101,,,0"};
        boolean[] stxEtx = {false, false, false, true, true};
        for (int i = 0; i < replies.length; i++) {
            AbstractCommunicator[] comms = {new AjbSTXETXSocketCommunicator(), new AjbSocketCommunicator()};
            for (AbstractCommunicator comm : comms) {
                if ((comm instanceof AjbSocketCommunicator) && stxEtx[i]) {
                    continue;
                }
                comm.setParameter("useSTXETX", String.valueOf(stxEtx[i]));
                SWITCH_LOG.reset();
                try (ServerSocket host = host(replies[i].getBytes(StandardCharsets.US_ASCII), false)) {
                    assertThrows(OfflineException.class, () -> send(comm, host), comm.getClass().getSimpleName() + " " + i);
                }
                assertFalse(switchLog().contains(",2600,"), i + switchLog());
            }
        }
    }

    /** A host that reads the request and never replies: the wait ends at the receive timeout (length and STX/ETX). */
    @Test
    void noReplyEndsAtTheReceiveTimeout() throws Exception {
        for (String stxEtx : new String[] {"false", "true"}) {
            AbstractCommunicator comm = new AjbSTXETXSocketCommunicator();
            comm.setParameter("useSTXETX", stxEtx);
            try (ServerSocket host = host(new byte[0], true)) {
                assertTimeoutPreemptively(Duration.ofSeconds(5),
                    () -> assertThrows(ReceiveTimeoutException.class, () -> send(comm, host)), stxEtx);
            }
        }
    }

    /** Sends a credit sale of 26.00 (AJB_CREDIT) to the host, then to the switch, waiting one second for a reply. */
    private static void send(AbstractCommunicator argComm, ServerSocket argHost) throws Exception {
        InjectionHammer.register(IPciScopeInfo.class, () -> true);
        Tender tender = new Tender();
        tender.setTenderId("CREDIT_CARD");
        ICreditDebitTenderLineItem line = DataFactory.createObject(ICreditDebitTenderLineItem.class);
        line.setAuthorizationMethodCode("AJB_CREDIT");
        line.setTender(tender);
        line.setAmount(new BigDecimal("26.00"));
        line.setAccountNumber("4111111111111111");
        line.setExpirationDateString("1299");
        argComm.setAuthProcess(AuthFactory.getInstance().getAuthProcess("AJB_CREDIT"));
        argComm.setRequestConverter(new AjbRequestConverter());
        argComm.setResponseConverter(new AjbResponseConverter());
        argComm.setParameter("communicatorHosts", List.of("127.0.0.1:" + argHost.getLocalPort(), "127.0.0.1:9110"));
        argComm.setParameter("receiveTimeoutMillis", "1000");
        argComm.sendRequest(
            AuthFactory.getInstance().makeAuthRequest(AuthRequestType.TENDER, line, TenderUsageCodeType.SALE, true));
    }

    /** A host on a free port: reads each request, writes the reply, then closes or holds until the client closes. */
    private static ServerSocket host(byte[] argReply, boolean argHold) throws IOException {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    int b = in.read();
                    if (b == 0xFD) {
                        in.readNBytes(14);
                        b = in.read();
                    }
                    if (b == 0x02) {
                        while (in.read() > 0x03) {
                            // up to the ETX
                        }
                    }
                    else {
                        in.readNBytes(Integer.parseInt((char)b + new String(in.readNBytes(3), StandardCharsets.US_ASCII)));
                    }
                    s.getOutputStream().write(argReply);
                    if (argHold) {
                        in.read();
                    }
                }
                catch (IOException | RuntimeException ex) {
                    // the next connection
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    @Test
    void debitIsApproved() throws Exception {
        String out = run("", "AuthorizeTenderOp authMethod=AJB_DEBIT amount=40.00 " + DEBIT);
        assertTrue(out.contains("AjbDebitResponse success=true"), out);
        assertTrue(switchLog().contains(",Debit,") && switchLog().contains("A1B2C3D4E5F60718\u001cFFFF9876543210E00001"),
            switchLog());
    }

    /** The switch loses the reply to an amount ending in 99 cents: the request was sent, so it is reversed. */
    @Test
    void debitWhoseReplyIsLostIsReversed() throws Exception {
        for (String method : new String[] {"AJB_DEBIT", "AJB_DEBIT_FIPAY"}) {
            String out = run("CANCEL\n", "AuthorizeTenderOp amount=41.99 authMethod=" + method + " " + DEBIT);
            assertTrue(out.contains("message=The authorization host cannot be reached."), out);
            assertTrue(switchLog().matches("(?s).*request 100,.*,4199,.*\\*RevStan.*reply 101,,,0,.*REVERSED.*"), switchLog());
            SWITCH_LOG.reset();
        }
    }

    @Test
    void checkApprovedThenDeclinedAsDuplicateAndCertegy() throws Exception {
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
    void manualCheckNumberRule() throws Exception {
        String out = run("MANUAL_AUTH\n8594\nMANUAL_AUTH\n8592\n",
            "AuthorizeTenderOp authMethod=AJB_CHECK amount=525.00 line.checkSequenceNumber=2003 " + CHECK);
        assertEquals(2, out.split("message=The authorization number is not valid\\.", -1).length, out);
        assertTrue(out.contains("AdjudicationCode=AUTHORIZED_MANUAL, AuthorizationCode=8592"), out);
        out = run("MANUAL_AUTH\n8593\n",
            "AuthorizeTenderOp authMethod=AJB_CHECK amount=525.00 line.checkSequenceNumber=2004 " + CHECK);
        assertTrue(out.contains("AuthorizationCode=8593"), out);
    }
}
