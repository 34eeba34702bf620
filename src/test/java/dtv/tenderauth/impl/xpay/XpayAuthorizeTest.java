/*
 * Tests Xpay credit, debit, check, TransArmor credit and store-and-forward through Register.run
 * against one gateway shared by the class. It also checks response parsing, request building, the
 * store-and-forward payload helper and the store-and-forward processor directly. Before the
 * gateway starts, start() deletes what earlier runs left in target/xpay-saf, so that no old
 * entries are forwarded into this class's transcripts. credit builds a keyed card payment through
 * AuthorizeTenderOp. forward() and reply() build the requests and replies for the direct checks,
 * and line() picks the printed tender line out of a transcript.
 */
package dtv.tenderauth.impl.xpay;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.data2.access.DataFactory;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.register.Register;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.impl.xpay.transarmor.XpayTransArmorCreditAuthProcess;
import dtv.util.config.ConfigException;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.trl.RetailTransactionLineItemId;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.xml.bind.JAXB;

import oracle.retail.xstore.payment.jaxb.ResponseData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.xpay.XpayGatewayServer;

/** Credit, debit, check, TransArmor credit and store-and-forward from the register, on the Xpay stand-in. */
class XpayAuthorizeTest {

    /**
     * Base folder of the store-and-forward queues, with one subfolder per method, as
     * captureTheGatewayRefusesIsSetAside reads.
     */
    private static final File SAF_DIR = new File("target/xpay-saf");
    private static XpayGatewayServer gateway_;

    @BeforeAll
    static void start() throws Exception {
        if (SAF_DIR.exists()) {
            // Reverse order puts every path before its parent, so each folder is empty by the time
            // its turn comes. File.delete does not remove a folder that still has files in it.
            try (Stream<java.nio.file.Path> files = Files.walk(SAF_DIR.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        gateway_ = XpayGatewayServer.start(XpayGatewayServer.DEFAULT_PORT);
    }

    @AfterAll
    static void stop() {
        gateway_.stop();
    }

    /**
     * Feeds the typed input as UTF-8 and returns everything the register printed.
     */
    static String run(String argInput, String... argArgs) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Register.run(new ByteArrayInputStream(argInput.getBytes(StandardCharsets.UTF_8)),
            new PrintStream(out, true, "UTF-8"), argArgs);
        return out.toString("UTF-8");
    }

    private static String credit(String argInput, String argMethod, String argAmount, String argCard, String... argMore)
        throws Exception {
        // A keyed card with expiry 1299. Ops and settings in argMore go after these, so extra ops
        // run after the payment in the same session.
        String[] args = {"AuthorizeTenderOp", "authMethod=" + argMethod, "amount=" + argAmount,
            "line.accountNumber=" + argCard, "line.expirationDateString=1299", "line.entryMethodCode=Keyboard.KEYBOARD"};
        String[] all = new String[args.length + argMore.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(argMore, 0, all, args.length, argMore.length);
        return run(argInput, all);
    }

    @Test
    void approvalIsWrittenOnTheLineAndAcknowledged() throws Exception {
        // The count is read before the payment so the check holds whatever earlier tests
        // acknowledged.
        int acks = gateway_.getAcknowledgementCount();
        String out = credit("", "XPAY_CREDIT", "25.00", "4111111111111111");
        assertTrue(out.contains("event: XpayCreditAuthResponse success=true"), out);
        assertTrue(out.matches("(?s).*AuthorizationCode=\\d{6}, AdjudicationCode=00, TraceNumber=\\d+.*"), out);
        // Plain XPAY_CREDIT leaves no token on the line, unlike XPAY_TA_CREDIT.
        assertFalse(line(out).contains("AuthorizationToken="), out);
        assertTrue(gateway_.getAcknowledgementCount() > acks);
    }

    @Test
    void declineRetryThenManualAuthIsStoredAndForwarded() throws Exception {
        // 600.00 is over the 500.00 limit. RETRY is declined again, and MANUAL_AUTH takes the
        // typed code A1B2C3, which is then queued and forwarded as a capture.
        String out = credit("RETRY\nMANUAL_AUTH\nA1B2C3\n", "XPAY_CREDIT", "600.00", "4111111111111111", "linger=5");
        assertTrue(out.contains("message=Declined: amount over the limit of 500.00 actions=[CANCEL, RETRY, MANUAL_AUTH]"), out);
        assertTrue(out.contains("AdjudicationCode=AUTHORIZED_MANUAL, AuthorizationCode=A1B2C3"), out);
        assertTrue(out.contains("store-and-forward: CAPTURE_TENDER XpayCreditAuthResponse success=true authCode=A1B2C3"), out);
    }

    @Test
    void invalidCardOffersOnlyCancel() throws Exception {
        // A card number the gateway finds not valid offers CANCEL only.
        String out = credit("CANCEL\n", "XPAY_CREDIT", "25.00", "4111111111111112");
        assertTrue(out.contains("message: Not accepted: account number not valid"), out);
        assertTrue(out.contains("actions: CANCEL   (not offered: RETRY MANUAL_AUTH)"), out);
    }

    @Test
    void debitSendsPinAndCashBack() throws Exception {
        // A negative amount due is cash back. 30.00 plus 20.00 stays under 500.00 and is approved,
        // while the line keeps Amount=30.00.
        String out = credit("", "XPAY_DEBIT", "30.00", "4000056655665556", "tender=DEBIT_CARD", "trans.amountDue=-20.00",
            "line.encryptedPin=8F3A9C1D22E4B705", "line.additionalPinSecurityInfo=FFFF9876543210E00001");
        assertTrue(out.contains("event: XpayCreditAuthResponse success=true"), out);
        assertTrue(out.contains("Amount=30.00"), out);
        assertTrue(out.matches("(?s).*properties=\\{.*sequenceNumber=\\d+.*"), out);
        out = credit("CANCEL\n", "XPAY_DEBIT", "30.00", "4000056655665556", "tender=DEBIT_CARD", "trans.amountDue=-480.00",
            "line.encryptedPin=8F3A9C1D22E4B705", "line.additionalPinSecurityInfo=FFFF9876543210E00001");
        // 30.00 plus 480.00 cash back comes to 510.00, which is over the limit.
        assertTrue(out.contains("message: Declined: amount over the limit of 500.00"), "30.00 + 480.00 cash back " + out);
    }

    /** A post-void over Xpay takes the authorization out of the gateway's batch; a second one finds nothing. */
    @Test
    void postVoidTakesTheAuthorizationBack() throws Exception {
        // One session runs the payment and two post-voids. CANCEL answers the decline of the
        // second post-void.
        String out = credit("CANCEL\n", "XPAY_CREDIT", "25.00", "4111111111111111", "PostVoidTenderOp", "PostVoidTenderOp");
        assertTrue(out.matches("(?s).*== op PostVoidTenderOp.*success=true.*== op PostVoidTenderOp.*"
            + "message: Declined: no authorization \\d+ in the open batch.*"), out);
    }

    @Test
    void debitWithoutPinIsDeclinedAndNeverAuthorizedManually() throws Exception {
        // Without an encrypted PIN the debit is declined, and manual authorization is not offered.
        String out = credit("CANCEL\n", "XPAY_DEBIT", "30.00", "4000056655665556", "tender=DEBIT_CARD");
        assertTrue(out.contains("message: Declined: PIN required"), out);
        assertTrue(out.contains("actions: RETRY CANCEL   (not offered: MANUAL_AUTH)"), out);
    }

    @Test
    void checkIsAuthorizedByItsRoutingNumber() throws Exception {
        String[] check = {"AuthorizeTenderOp", "authMethod=XPAY_CHECK", "tender=CHECK", "amount=45.00",
            "line.checkAccountNumber=123456789", "line.checkSequenceNumber=1001", "line.entryMethodCode=Keyboard.KEYBOARD"};
        // The same check with two routing numbers: the first is approved, and the second is
        // declined as not valid.
        String out = run("", append(check, "line.bankId=011000015"));
        assertTrue(out.contains("event: XpayCreditAuthResponse success=true"), out);
        out = run("CANCEL\n", append(check, "line.bankId=011000016"));
        assertTrue(out.contains("message: Declined: routing number not valid"), out);
    }

    @Test
    void transArmorPutsTheTokenOnTheLine() throws Exception {
        String out = credit("", "XPAY_TA_CREDIT", "25.00", "5454545454545454");
        // The token ends in the card's last four digits, 5454.
        assertTrue(line(out).matches(".*AuthorizationToken=9\\d{11}5454.*"), out);
    }

    @Test
    void transArmorManualAuthGetsItsTokenThenIsCaptured() throws Exception {
        // 700.00 is declined, so MANUAL_AUTH takes B7C8D9. Forwarding then sends a TOKEN_REQUEST
        // before the CAPTURE_TENDER, and the line gets a token ending in 4444.
        String out = credit("MANUAL_AUTH\nB7C8D9\n", "XPAY_TA_CREDIT", "700.00", "5555555555554444", "persist=true",
            "linger=8");
        assertTrue(out.contains("store-and-forward: TOKEN_REQUEST XpayCreditAuthResponse success=true"), out);
        assertTrue(out.contains("store-and-forward: CAPTURE_TENDER XpayCreditAuthResponse success=true authCode=B7C8D9"), out);
        assertTrue(line(out).matches(".*AuthorizationToken=9\\d{11}4444.*"), out);
    }

    @Test
    void floorLimitAuthIsStoredThenForwarded() throws Exception {
        // 20.00 is under the 50.00 floor amount, so the payment is approved on the spot with code
        // FLAON. Its capture is forwarded later.
        String out = credit("", "XPAY_CREDIT", "20.00", "4012888888881881", "tender.onlineFloorApprovalAmount=50.00",
            "linger=5");
        assertTrue(out.contains("event: AuthSuccessResponse success=true authCode=FLAON responseCode=FLAON"), out);
        assertTrue(out.contains("store-and-forward: CAPTURE_TENDER XpayCreditAuthResponse success=true authCode=FLAON"), out);
    }

    @Test
    void captureTheGatewayRefusesIsSetAside() throws Exception {
        // The same floor approval, but the gateway refuses this card's capture.
        String out = credit("", "XPAY_CREDIT", "20.00", "4012888888881882", "tender.onlineFloorApprovalAmount=50.00",
            "linger=5");
        assertTrue(out.contains("store-and-forward: CAPTURE_TENDER XpayCreditAuthResponse success=false"), out);
        // list returns null when the folder is missing, hence the null check before looking for an
        // entry ending in .saf.err.
        String[] left = new File(SAF_DIR, "XPAY_CREDIT").list();
        assertTrue((left != null) && Stream.of(left).anyMatch(n -> n.endsWith(".saf.err")), out);
    }

    /** The merchant id of the request when the reply has none; the fields of a reply past an empty section. */
    @Test
    void responseFieldsAreFoundInTheRequestAndPastAnEmptySection() throws Exception {
        // The request is built with the MerchantRequestData class and carries M4711, but the reply
        // below has no merchant id.
        XpaySilentForwardRequest request = forward();
        request.setParameter("commRequestClass", MerchantRequestData.class);
        request.setParameter("merchantID", "M4711");
        assertEquals("M4711", new XpayCreditAuthResponse(reply("<actionCode>1</actionCode>"), request).getMerchantId());
        // The Reply wrapper keeps its fields in getResult, and getSurcharge returns null, yet
        // success is still read from actionCode 0.
        assertTrue(new XpayCreditAuthResponse(new Reply(reply("<actionCode>0</actionCode>")), request).isSuccess());
    }

    /** A request class that cannot be made (no constructor without arguments): no request without its data. */
    @Test
    void requestClassThatCannotBeMadeIsAnError() throws Exception {
        XpaySilentForwardRequest request = forward();
        // Reply has only a constructor that takes a ResponseData, so getMarshallObject cannot make
        // one.
        request.setParameter("commRequestClass", Reply.class);
        assertThrows(ConfigException.class, request::getMarshallObject);
    }

    /** TransArmor: the expiration date of a reply goes on a card line only; a pending entry moved keeps its type. */
    @Test
    void expirationDateWithoutACardLineAndPendingEntryMoved() throws Exception {
        XpayCreditAuthResponse response = new XpayCreditAuthResponse(reply("<actionCode>0</actionCode>"
            + "<expiredDate>1299</expiredDate>"), forward());
        // The anonymous subclass calls copyTokenInformation from its initializer with no line,
        // which must not throw even though the reply has an expiry.
        assertDoesNotThrow(() -> new XpayTransArmorCreditAuthProcess() {
            {
                copyTokenInformation(null, response);
            }
        });
        Tender tender = new Tender();
        tender.setTenderId("CREDIT_CARD");
        ICreditDebitTenderLineItem line = DataFactory.createObject(
            new RetailTransactionLineItemId("1::101::2026-01-02::1::78::1"), ICreditDebitTenderLineItem.class);
        // The last argument is the pending request type that the entry carries.
        byte[] bytes = XpaySafPayloadHelper.encode(tender, AuthRequestType.TOKEN_REQUEST, TenderUsageCodeType.SALE, line,
            "<RequestData/>", AuthRequestType.CAPTURE_TENDER);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
            XpaySafPayloadHelper.updateLineNumberOnPendingSAF(line, bytes)));
        // Skips the first five UTF fields so that the sixth, the pending type, can be checked
        // after the line number update.
        for (int i = 0; i < 5; i++) {
            in.readUTF();
        }
        assertEquals("CAPTURE_TENDER", in.readUTF());
        XpayCreditAuthProcess process = (XpayCreditAuthProcess)AuthFactory.getInstance().getAuthProcess("XPAY_CREDIT");
        // The first 20 bytes of the entry are too short to read, so adding them for forwarding
        // must throw.
        assertThrows(RuntimeException.class, () -> process.addManualAuthForForwarding(line, Arrays.copyOf(bytes, 20)),
            "an entry cut short is not queued");
    }

    /** Store-and-forward with tokenization: an entry whose line is not found is taken. */
    @Test
    void forwardedEntryWithoutItsLineIsTakenWithTokenization() throws Exception {
        XpaySilentForwardRequest request = forward();
        XpayCreditAuthResponse response = new XpayCreditAuthResponse(reply("<actionCode>0</actionCode>"), request);
        // With no line on the request and tokenization on, the update must go through without
        // throwing.
        assertDoesNotThrow(() -> new XpaySafProcessor().updateLineForManual(request, response, true));
    }

    /** @return a store-and-forward request without a line, made in the register's host */
    static XpaySilentForwardRequest forward() throws Exception {
        // Runs one session first so that the register's host is set up before the request is made.
        run("", "NEXT_SALE", "noLine=true");
        return new XpaySilentForwardRequest(AuthRequestType.CAPTURE_TENDER, null, TenderUsageCodeType.SALE, null, "");
    }

    /** @return the reply of the fields, e.g. {@code <actionCode>0</actionCode>} */
    static ResponseData reply(String argFields) {
        // Wraps the fields in a ResponseData root element and unmarshals it with JAXB.
        return JAXB.unmarshal(new StringReader("<ResponseData>" + argFields + "</ResponseData>"), ResponseData.class);
    }

    /** A reply whose fields are in a section of their own, with an optional section left out. */
    public static class Reply {
        /**
         * The section that getResult returns.
         */
        private final ResponseData result_;

        public Reply(ResponseData argResult) {
            result_ = argResult;
        }

        public ResponseData getResult() {
            return result_;
        }

        /**
         * The optional section, left empty.
         */
        public ResponseData getSurcharge() {
            return null;
        }
    }

    /** A request message with a merchant id. */
    public static class MerchantRequestData {
        /**
         * A plain property whose getter and setter let the request set and read a merchant id. The
         * class's default constructor lets it be made.
         */
        private String merchantID_;

        public String getMerchantID() {
            return merchantID_;
        }

        public void setMerchantID(String argMerchantID) {
            merchantID_ = argMerchantID;
        }
    }

    /** @return the printed tender line */
    static String line(String argOut) {
        // Returns an empty string when no line is printed, so a contains or matches check is false
        // instead of throwing.
        return argOut.lines().filter(l -> l.startsWith("line ")).findFirst().orElse("");
    }

    private static String[] append(String[] argArgs, String argMore) {
        // The copy has one extra slot, and argMore fills it.
        String[] all = java.util.Arrays.copyOf(argArgs, argArgs.length + 1);
        all[argArgs.length] = argMore;
        return all;
    }
}
