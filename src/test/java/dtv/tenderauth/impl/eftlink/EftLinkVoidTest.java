/*
 * Covers voids of gift card sale lines and gift card tenders, card and refund tender voids, the
 * post-void transaction and EftLinkVoidedLineCondition, all against one EFTLink server shared by
 * the class. Each gift card test issues a fresh serial through giftCardSaleLine, so one test's
 * voids leave the others' balances alone. One test calls updateLineItemForOnlineVoid directly on a
 * line built in memory to check the balance arithmetic without the server.
 */
package dtv.tenderauth.impl.eftlink;

import static dtv.tenderauth.impl.eftlink.EftLinkAuthorizeOpTest.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.data2.access.DataFactory;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IPciScopeInfo;
import dtv.tenderauth.impl.event.AuthSuccessResponse;
import dtv.util.temp.InjectionHammer;
import dtv.xst.dao.ttr.IVoucherTenderLineItem;

import java.math.BigDecimal;

import manito.eft.interfaces.EPSResult;
import manito.eft.server.EftLinkServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Gift card voids, tender and refund voids, the post-void and the receipt condition against the EFTLink server. */
class EftLinkVoidTest {

    /**
     * Scripted answers: the card number, the expiry and account choice 1.
     */
    private static final String CARD = "4111111111111111\n1299\n1\n";

    private static EftLinkServer server_;

    @BeforeAll
    static void startServer() throws Exception {
        server_ = EftLinkServer.start(10100, 10101, new BigDecimal("500.00"));
    }

    @AfterAll
    static void stopServer() throws Exception {
        server_.stop();
    }

    /**
     * Issues 50.00 on the serial, and any ops in argMore run after the issue in the same register
     * run.
     */
    private static String giftCardSaleLine(String argInput, String argSerial, String... argMore) throws Exception {
        String[] args = {"dtv.pos.tender.voucher.op.AuthorizeVoucherOp", "tender=GIFT_CARD", "tenderType=VOUCHER",
            "authMethod=EFTLINK_GIFT_CARD", "saleType=VOUCHER", "item.itemId=GIFT_CARD_ISSUE", "sale.activityCode=ISSUED",
            "sale.amount=50.00", "voucher.serialNumber=" + argSerial};
        String[] all = java.util.Arrays.copyOf(args, args.length + argMore.length);
        System.arraycopy(argMore, 0, all, args.length, argMore.length);
        return run(argInput, all);
    }

    @Test
    void voidOfAGiftCardSaleLineTakesTheActivationBack() throws Exception {
        // Voiding the sale line takes the activation back, so the card balance returns to 0.00.
        String out = giftCardSaleLine("", "6280001000000001", "EftLinkVoidGiftCardAuthorizeOp");
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Voided (auth code"), out);
        assertTrue(out.contains("BALANCE 0.00"), out);
        assertTrue(out.contains("UnspentBalanceAmount=0.00"), out);
    }

    @Test
    void aRefusedVoidIsLoggedOnlyWhenTheOpContinuesOnFailure() throws Exception {
        // The same line is voided twice, and the second void is refused. With ContinueOnFailure,
        // the refusal is written to the auth log as IGNORED_FAILURE instead of ending the run.
        String out = giftCardSaleLine("CANCEL\n", "6280001000000002", "EftLinkVoidGiftCardAuthorizeOp",
            "EftLinkVoidGiftCardAuthorizeOp", "param.ContinueOnFailure=true");
        assertTrue(out.contains("message: The transaction to void is not known, or was voided already.\n     actions: CANCEL"), out);
        assertTrue(out.contains("ITenderAuthLog{id=1::101::"), out);
        assertTrue(out.contains("ResponseCode=IGNORED_FAILURE"), out);
        // Without ContinueOnFailure, the CANCEL after the refusal ends the run in error.
        out = giftCardSaleLine("CANCEL\n", "6280001000000003", "EftLinkVoidGiftCardAuthorizeOp", "EftLinkVoidGiftCardAuthorizeOp");
        assertTrue(out.contains("> CANCEL\n   error"), out);
    }

    @Test
    void voidOfAGiftCardTenderGivesTheBalanceBackAndTakesTheVoucherOff() throws Exception {
        // Issues 50.00 so that the 30.00 tender leaves 20.00. The void gives the 30.00 back to
        // make 50.00 and takes the voucher off the line.
        giftCardSaleLine("", "6280001000000004");
        String out = run("", "EftLinkAuthorizeOp", "VoidEftLinkGiftCardTenderAuthorizationOp", "tender=GIFT_CARD",
            "tenderType=VOUCHER", "authMethod=EFTLINK_GIFT_CARD", "amount=30.00", "voucher.serialNumber=6280001000000004");
        assertTrue(out.contains("BALANCE 20.00"), out);
        assertTrue(out.contains("VOID REF"), out);
        assertTrue(out.contains("UnspentBalanceAmount=50.00"), out);
        assertTrue(out.contains("Void=true"), out);
        assertFalse(out.contains("Voucher=IVoucher"), out);
    }

    @Test
    void aVoidWithoutABalanceAddsTheTenderToTheBalanceOnce() {
        InjectionHammer.register(IPciScopeInfo.class, () -> true);
        EftLinkGiftCardAuthProcess process = (EftLinkGiftCardAuthProcess)AuthFactory.getInstance().getAuthProcess("EFTLINK_GIFT_CARD");
        IVoucherTenderLineItem line = DataFactory.createObject(IVoucherTenderLineItem.class);
        line.setTenderStatusCode("TENDER");
        line.setAmount(new BigDecimal("30.00"));
        // The line holds 30.00 tendered and 20.00 left, and the result carries the 30.00 tender
        // but no balance. The void adds the tender once, 20.00 + 30.00 = 50.00, to both unspent
        // and face value.
        line.setUnspentBalanceAmount(new BigDecimal("20.00"));
        EPSResult result = new EPSResult(true);
        result.setTender(new BigDecimal("30.00"));
        EftLinkRequest request = new EftLinkRequest(AuthRequestType.VOID_TENDER, line);
        process.updateLineItemForOnlineVoid(new AuthSuccessResponse(process, request, "A1", "0"), line, result);
        assertTrue(line.toString().contains("UnspentBalanceAmount=50.00"), line.toString());
        assertTrue(line.toString().contains("FaceValueAmount=50.00"), line.toString());
    }

    @Test
    void voidOfACardTenderThePostVoidAndTheReceiptConditionOfEachLine() throws Exception {
        String out = run(CARD, "EftLinkAuthorizeOp", "VoidEftLinkTenderAuthorizationOp", "CreateEftLinkPostVoidTransactionOp",
            "authMethod=EFTLINK_CREDIT", "amount=20.00", "saleType=SALE", "item.itemId=SHIRT",
            "conditions=dtv.tenderauth.impl.eftlink.conditions.EftLinkVoidedLineCondition");
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Voided (auth code"), out);
        assertTrue(out.contains("ORIG_EFTLINK_REQUEST_TYPE=VOID"), out);
        assertTrue(out.contains("== op CreateEftLinkPostVoidTransactionOp\n   complete"), out);
        assertTrue(out.contains("condition EftLinkVoidedLineCondition line 1: true"), out);
        assertTrue(out.contains("condition EftLinkVoidedLineCondition line 2: false"), out);
        // a refund line is voided with VOID_REFUND_TENDER: the server takes the refund back
        out = run("5555555555554444\n0199\n2\nYES\n", "EftLinkAuthorizeOp", "VoidEftLinkTenderAuthorizationOp",
            "authMethod=EFTLINK_CREDIT", "amount=-10.00", "status=REFUND");
        // the line keeps its negative amount, and the void slip is on it once, after the refund's
        assertTrue(out.contains("Amount=-10.00, "), out);
        // (?s) lets .* cross newlines. The pattern requires the REFUND block followed by a single
        // VOID block inside one ReceiptLine list that closes with ].
        assertTrue(out.matches("(?s).*ReceiptLine=\\[MASTERCARD [^,]*, REFUND, AMOUNT 10.00 USD, AUTH CODE \\w+, CUSTOMER COPY, "
            + "VOID REF\\w+, AMOUNT 10.00 USD, AUTH CODE \\w+, CUSTOMER COPY\\].*"), out);
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Voided (auth code"), out);
    }
}
