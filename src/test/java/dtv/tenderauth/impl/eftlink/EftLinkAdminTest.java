/*
 * Runs register operations through the shared run helper against an EFTLink server that is started
 * before each test and stopped after it, then searches the printed transcript for prompts, events
 * and line data. Some tests switch features on through system properties, and the teardown clears
 * those properties so a feature turned on in one test stays off in the next. The scripted input
 * answers the prompts that each run meets, in order.
 */
package dtv.tenderauth.impl.eftlink;

import static dtv.tenderauth.impl.eftlink.EftLinkAuthorizeOpTest.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Set;

import manito.eft.server.EftLinkServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Administration, PED scan, voucher number and saved cards against the EFTLink server. */
class EftLinkAdminTest {

    /**
     * Scripted answers to the card prompts: the card number, the expiry, and choice 1 from the
     * account menu.
     */
    private static final String CARD = "4111111111111111\n1299\n1\n";

    private EftLinkServer server_;

    @BeforeEach
    void startServer() throws Exception {
        // A new server for each test means state the server keeps from one test, such as a prior
        // payment, does not carry into the next.
        server_ = EftLinkServer.start(10100, 10101, new BigDecimal("500.00"));
    }

    @AfterEach
    void stopServer() throws Exception {
        server_.stop();
        // The server is stopped first so its fixed ports are free for the next test's start. Only
        // the properties these tests set are cleared.
        System.clearProperty("dtv.config.EnablePaymentDeviceScan");
        System.clearProperty("dtv.config.AllowGiftCardOrEVoucherScan");
        System.clearProperty("dtv.config.SavePaymentCardsForFutureUseEnabled");
    }

    @Test
    void theAdministrationMenuPrintsTheChosenReportAndNoServerIsOffline() throws Exception {
        run(CARD, "EftLinkAuthorizeOp", "authMethod=EFTLINK_CREDIT", "amount=20.00");
        // Input 1 picks the Totals report from the Administration menu that the server sends.
        String out = run("1\n", "EftLinkAdministrativeFunctionsOp", "authMethod=EFTLINK_CREDIT", "param.RequestType=1");
        assertTrue(out.contains("prompt EFTLINK_DISPLAY_MENU | Administration\n     1) Totals report"), out);
        assertTrue(out.contains("event: EftLinkAdminMessageEvent[ADMINISTRATIVE_MESSAGE]\n   complete"), out);
        // With the server stopped, the same request cannot connect, so the op shows
        // EFTLINK_OFFLINE with OK as its only action, and the scripted OK answers it.
        server_.stop();
        out = run("OK\n", "EftLinkAdministrativeFunctionsOp", "authMethod=EFTLINK_CREDIT", "param.RequestType=1");
        assertTrue(out.contains("prompt EFTLINK_OFFLINE\n     actions: OK\n   > OK\n   complete"), out);
    }

    @Test
    void theThreadThatSendsTheAdministrationRequestEndsWithIt() throws Exception {
        // Snapshot of the live threads before the run. Any non-daemon thread that appears after
        // the run and is still alive after a 2-second join would keep the JVM from exiting.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        run("1\n", "EftLinkAdministrativeFunctionsOp", "authMethod=EFTLINK_CREDIT", "param.RequestType=1");
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Daemon threads are skipped because they do not hold the JVM open. Threads from
            // before the run are not this run's.
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join(2000);
                assertFalse(thread.isAlive(), thread.getName());
            }
        }
    }

    @Test
    void theScannedPedTakesThePayment() throws Exception {
        // With device scan on, the PED scan op prompts first: PED-0042 answers it, and the card
        // lines answer the authorize op. The scanned id is then expected on the line as
        // EFTLINK_TERMINAL_ID.
        System.setProperty("dtv.config.EnablePaymentDeviceScan", "true");
        String out = run("PED-0042\n" + CARD, "PromptEftLinkPEDScanOp", "EftLinkAuthorizeOp", "authMethod=EFTLINK_CREDIT", "amount=20.00");
        assertTrue(out.contains("prompt EFTLINK_PED_SCAN"), out);
        assertTrue(out.contains("EFTLINK_TERMINAL_ID=PED-0042"), out);
    }

    @Test
    void anEnteredVoucherNumberIsPaidWithAndASkippedOneIsAskedByThePinPad() throws Exception {
        System.setProperty("dtv.config.AllowGiftCardOrEVoucherScan", "true");
        String[] giftCard = {"tender=GIFT_CARD", "tenderType=VOUCHER", "authMethod=EFTLINK_GIFT_CARD"};
        // Issues 50.00 on the serial so that the server knows the card before it pays.
        run("", "dtv.pos.tender.voucher.op.AuthorizeVoucherOp", giftCard[0], giftCard[1], giftCard[2], "saleType=VOUCHER",
            "item.itemId=GIFT_CARD_ISSUE", "sale.activityCode=ISSUED", "sale.amount=50.00", "voucher.serialNumber=6280002000000001");
        // Keying the serial at the voucher number prompt means the PIN pad keyboard prompt is
        // never shown. Paying 20.00 of the 50.00 leaves 30.00.
        String out = run("6280002000000001\n", "PromptEftLinkVoucherNumberOp", "EftLinkAuthorizeOp", giftCard[0], giftCard[1],
            giftCard[2], "amount=20.00");
        assertFalse(out.contains("EFTLINK_DISPLAY_KEYBOARD"), out);
        assertTrue(out.contains("SerialNumber=6280002000000001, UnspentBalanceAmount=30.00"), out);
        // CONTINUE skips the voucher number prompt, so the PIN pad asks for the card instead. A
        // second 20.00 leaves 10.00.
        out = run("CONTINUE\n6280002000000001\n", "PromptEftLinkVoucherNumberOp", "EftLinkAuthorizeOp", giftCard[0],
            giftCard[1], giftCard[2], "amount=20.00");
        assertTrue(out.contains("prompt EFTLINK_DISPLAY_KEYBOARD | Swipe or key the gift card number"), out);
        assertTrue(out.contains("UnspentBalanceAmount=10.00"), out);
    }

    @Test
    void aCardSavedAfterAnApprovalPaysTheNextSaleFromTheList() throws Exception {
        System.setProperty("dtv.config.SavePaymentCardsForFutureUseEnabled", "true");
        // One run holds two sales separated by NEXT_SALE. The card lines and the extra answers go
        // to the first sale's prompts, and the last 1 picks entry 1 of the saved card list.
        String out = run(CARD + "1\n1\n", "EftLinkAuthorizeOp", "SaveCustomerPaymentCardOp", "NEXT_SALE",
            "PromptCustomerPaymentCardsListOp", "EftLinkAuthorizeOp", "authMethod=EFTLINK_CREDIT", "amount=30.00",
            "customer.partyId=7", "customer.customerId=C100", "customer.saveCardPayments=true");
        // Only the text after the next-sale marker is checked, so the first sale's keyed card does
        // not count. If the marker is missing, indexOf gives -1 and substring throws.
        String nextSale = out.substring(out.indexOf("== next sale"));
        assertTrue(nextSale.contains("prompt CUSTOMER_PAYMENT_CARDS\n     1) VISA ...1111"), out);
        assertFalse(nextSale.contains("Key the card number"), out);
        assertTrue(nextSale.contains("AuthorizationCode=A"), out);
        assertTrue(out.contains("CustomerPaymentCard=[ICustomerPaymentCard(1::7::VLT"), out);
    }
}
