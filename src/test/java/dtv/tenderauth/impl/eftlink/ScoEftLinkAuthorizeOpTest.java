/*
 * Tests the self-checkout EFTLink ops using the run helper of EftLinkAuthorizeOpTest. That helper
 * takes the typed input, the op names to run in order and key=value settings, and it returns the
 * printed transcript that each assertion searches. Before each test a fresh EFTLink server is
 * started on two ports with an amount of 500.00, and it is stopped after the test. Gift card
 * payments first issue a card through AuthorizeVoucherOp so that the later payment on that serial
 * has a balance.
 */
package dtv.tenderauth.impl.eftlink;

import static dtv.tenderauth.impl.eftlink.EftLinkAuthorizeOpTest.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import manito.eft.server.EftLinkServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Self-checkout EFTLink payments, their failed-auth rule and the self-checkout void. */
class ScoEftLinkAuthorizeOpTest {

    /**
     * Typed input the ops read one line at a time for the card. A test appends the answer to any
     * later prompt, as in CARD + "ACCEPT\n".
     */
    private static final String CARD = "4111111111111111\n1299\n1\n";
    /**
     * The three settings that make a run a gift card payment. Tests pass them as separate
     * arguments.
     */
    private static final String[] GIFT_CARD = {"tender=GIFT_CARD", "tenderType=VOUCHER", "authMethod=EFTLINK_GIFT_CARD"};

    private EftLinkServer server_;

    @BeforeEach
    void startServer() throws Exception {
        // 600.00 is above this amount, and it is the payment that
        // aFailedPaymentOffersOnlyTheActionsItsResponseAllows expects to be declined.
        server_ = EftLinkServer.start(10100, 10101, new BigDecimal("500.00"));
    }

    @AfterEach
    void stopServer() throws Exception {
        server_.stop();
    }

    /**
     * Issues a card with the given serial and amount, with no typed input, so that a later payment
     * on that serial finds this balance. The transcript is not used.
     */
    private static void issue(String argSerial, String argAmount) throws Exception {
        run("", "dtv.pos.tender.voucher.op.AuthorizeVoucherOp", GIFT_CARD[0], GIFT_CARD[1], GIFT_CARD[2], "saleType=VOUCHER",
            "item.itemId=GIFT_CARD_ISSUE", "sale.activityCode=ISSUED", "sale.amount=" + argAmount, "voucher.serialNumber=" + argSerial);
    }

    @Test
    void approvedPaymentsComplete() throws Exception {
        String out = run(CARD, "ScoEftLinkAuthorizeOp", "authMethod=EFTLINK_CREDIT", "amount=20.00");
        assertTrue(out.contains("prompt SELF_CHECKOUT_PROMPT_TENDER_AMT | 20.00"), out);
        assertTrue(out.contains("prompt EFTLINK_INFO_DISPLAY | Amount 20.00 USD"), out);
        // This variant must end on an approval prompt that the typed ACCEPT closes before the op
        // completes.
        out = run(CARD + "ACCEPT\n", "SelfCheckoutEftlinkAuthorizeOp", "authMethod=EFTLINK_CREDIT", "amount=20.00", "waitSeconds=3");
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Approved\n     actions: ACCEPT\n   > ACCEPT\n   complete"), out);
    }

    @Test
    void aVoidIsDoneAndASecondOneTheServerRefusesLeavesTheLineAsItWas() throws Exception {
        // One session runs the payment and then two voids of it. CONTINUE answers the failure
        // prompt of the second void, and the line must still show its Amount=20.00.
        String out = run(CARD + "CONTINUE\n", "ScoEftLinkAuthorizeOp", "ScoVoidEftLinkAuthorizeOp", "ScoVoidEftLinkAuthorizeOp",
            "authMethod=EFTLINK_CREDIT", "amount=20.00");
        assertTrue(out.contains("VOID REF"), out);
        assertTrue(out.contains("ORIG_EFTLINK_REQUEST_TYPE=VOID"), out);
        assertTrue(out.contains("prompt EFTLINK_VOID_AUTH_FAILED\n     actions: CONTINUE\n   > CONTINUE\n   error"), out);
        assertTrue(out.contains("Amount=20.00"), out);
        assertTrue(out.contains("AdjudicationCode=7"), out);
    }

    @Test
    void aPartialApprovalIsShownAndAccepted() throws Exception {
        // 25.00 is issued and 40.00 is asked for, so only part is approved. The second op gets a
        // freshly issued serial so that it also starts from a full 25.00.
        issue("6280003000000001", "25.00");
        String out = run("", "ScoEftLinkAuthorizeOp", GIFT_CARD[0], GIFT_CARD[1], GIFT_CARD[2], "amount=40.00",
            "voucher.serialNumber=6280003000000001");
        assertTrue(out.contains("prompt EFTLINK_PARTIAL_AUTH_SUCCESS | Only 25.00 of 40.00 was approved.\n   complete"), out);
        issue("6280003000000002", "25.00");
        out = run("ACCEPT\n", "SelfCheckoutEftlinkAuthorizeOp", GIFT_CARD[0], GIFT_CARD[1], GIFT_CARD[2], "amount=40.00",
            "voucher.serialNumber=6280003000000002");
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Approved for a different amount: 25.00\n     actions: ACCEPT\n   > ACCEPT\n   complete"), out);
        assertTrue(out.contains("Amount=25.00"), out);
    }

    @Test
    void aFailedPaymentOffersOnlyTheActionsItsResponseAllows() throws Exception {
        // CANCEL answers the decline prompt, and the line is left marked Void=true.
        String out = run(CARD + "CANCEL\n", "ScoEftLinkAuthorizeOp", "authMethod=EFTLINK_CREDIT", "amount=600.00");
        assertTrue(out.contains("prompt EFTLINK_AUTH_FAILED | The payment was declined.\n     actions: RETRY CANCEL   (not offered: CONTINUE)"), out);
        assertTrue(out.contains("Void=true"), out);
        // The plain EftLinkAuthorizeOp spends the whole 10.00 first, so the 5.00 payment below
        // finds an empty card and offers CANCEL only.
        issue("6280003000000003", "10.00");
        run("", "EftLinkAuthorizeOp", GIFT_CARD[0], GIFT_CARD[1], GIFT_CARD[2], "amount=10.00", "voucher.serialNumber=6280003000000003");
        out = run("CANCEL\n", "ScoEftLinkAuthorizeOp", GIFT_CARD[0], GIFT_CARD[1], GIFT_CARD[2], "amount=5.00",
            "voucher.serialNumber=6280003000000003");
        assertTrue(out.contains("prompt EFTLINK_AUTH_FAILED | The payment was declined.\n     actions: CANCEL   (not offered: RETRY CONTINUE)"), out);
        // EXIT is typed first, and CANCEL then closes the AUTH_FAILED form.
        out = run("EXIT\nCANCEL\n", "ShowFormForAuthFailed", "authMethod=EFTLINK_CREDIT", "amount=20.00");
        assertTrue(out.contains("form AUTH_FAILED\n     message: The authorization was cancelled.\n     actions: CANCEL"), out);
        // With the server stopped, the next payment cannot reach it, and its prompt names that
        // reason. The @AfterEach method calls stop a second time.
        server_.stop();
        out = run("CANCEL\n", "ScoEftLinkAuthorizeOp", "authMethod=EFTLINK_CREDIT", "amount=20.00");
        assertTrue(out.contains("prompt EFTLINK_AUTH_FAILED | The payment could not be processed: the payment system cannot be reached."), out);
    }
}
