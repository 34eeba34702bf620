/*
 * Exercises gift card issue, reload, redeem, refund and balance enquiry against one EFTLink server
 * shared by every test in the class, so the server keeps balances between runs. Each test uses its
 * own serial so the shared balances do not collide. sell builds the voucher authorize op for an
 * activity, and gift appends the gift card tender arguments. The last test builds requests
 * directly, without the server.
 */
package dtv.tenderauth.impl.eftlink;

import static dtv.tenderauth.impl.eftlink.EftLinkAuthorizeOpTest.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.impl.eftlink.request.EftLinkGiftCardRequest;
import dtv.tenderauth.impl.event.AuthTenderFailedResponse;

import java.math.BigDecimal;

import manito.eft.server.EftLinkServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Gift card issue, reload and redeem, and the balance enquiry, against the EFTLink server stand-in. */
class EftLinkGiftCardTest {

    private static final String[] GIFT_CARD = {"tender=GIFT_CARD", "tenderType=VOUCHER", "authMethod=EFTLINK_GIFT_CARD"};

    /**
     * Static and started once per class, so balances on the server last across tests.
     */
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
     * The caller's arguments come first and the three GIFT_CARD entries after them. For example,
     * gift("", "EftLinkAuthorizeOp", "amount=5.00") runs EftLinkAuthorizeOp, amount=5.00, then
     * tender, tenderType and authMethod.
     */
    private static String gift(String argInput, String... argArgs) throws Exception {
        String[] args = new String[argArgs.length + GIFT_CARD.length];
        System.arraycopy(argArgs, 0, args, 0, argArgs.length);
        System.arraycopy(GIFT_CARD, 0, args, argArgs.length, GIFT_CARD.length);
        return run(argInput, args);
    }

    /**
     * ISSUED maps to item GIFT_CARD_ISSUE, and any other activity is appended as is, for example
     * RELOAD gives GIFT_CARD_RELOAD.
     */
    private static String sell(String argActivity, String argAmount, String argSerial) throws Exception {
        return gift("", "dtv.pos.tender.voucher.op.AuthorizeVoucherOp", "saleType=VOUCHER",
            "item.itemId=GIFT_CARD_" + ("ISSUED".equals(argActivity) ? "ISSUE" : argActivity),
            "sale.activityCode=" + argActivity, "sale.amount=" + argAmount, "voucher.serialNumber=" + argSerial);
    }

    @Test
    void issueReloadAndRedeemKeepTheBalanceAtTheServer() throws Exception {
        // Issue 50.00 plus reload 20.00 gives 70.00. A redeem of 80.00 is approved for only 70.00
        // with AdjudicationCode 1 and leaves 0.00, so the next 5.00 is refused.
        assertTrue(sell("ISSUED", "50.00", "6280001111111111").contains("UnspentBalanceAmount=50.00"));
        assertTrue(sell("RELOAD", "20.00", "6280001111111111").contains("UnspentBalanceAmount=70.00"));
        String out = gift("", "EftLinkAuthorizeOp", "amount=80.00", "voucher.serialNumber=6280001111111111");
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Approved for a different amount: 70.00"), out);
        assertTrue(out.contains("Amount=70.00"), out);
        assertTrue(out.contains("AdjudicationCode=1"), out);
        assertTrue(out.contains("UnspentBalanceAmount=0.00"), out);
        out = gift("CANCEL\n", "EftLinkAuthorizeOp", "amount=5.00", "voucher.serialNumber=6280001111111111");
        assertTrue(out.contains("message: The gift card cannot be used"), out);
    }

    @Test
    void aRefundLoadsTheCardAndAnUnknownCardIsRefused() throws Exception {
        sell("ISSUED", "10.00", "6280002222222222");
        // A refund of -5.00 loads the card: 10.00 plus 5.00 gives 15.00.
        String out = gift("", "EftLinkAuthorizeOp", "status=REFUND", "amount=-5.00", "voucher.serialNumber=6280002222222222");
        assertTrue(out.contains("Amount=-5.00"), out);
        assertTrue(out.contains("UnspentBalanceAmount=15.00"), out);
        // This serial was never issued, so the reload is refused.
        out = sell("RELOAD", "20.00", "6280009999999999");
        assertTrue(out.contains("message=The card is not valid or not known."), out);
    }

    @Test
    void balanceEnquiryShowsTheBalanceTheServerKeeps() throws Exception {
        sell("ISSUED", "25.00", "6280003333333333");
        // The amount is 0 because an enquiry moves no money. The serial is keyed at the
        // swipe-or-key prompt.
        String out = gift("6280003333333333\n", "EftLinkBalanceEnquiryOp", "param.TenderId=GIFT_CARD", "amount=0");
        assertTrue(out.contains("prompt EFTLINK_DISPLAY_KEYBOARD | Swipe or key the gift card number"), out);
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Gift card balance: 25.00"), out);
    }

    @Test
    void aFailedResponseWithoutAResultCodeGetsAMessageKey() {
        // A failed response with null arguments has no result code. Both the gift card request and
        // the base request must then give the single key RESULT_CODE_null.
        String[] key = {"RESULT_CODE_null"};
        EftLinkGiftCardRequest giftCard = new EftLinkGiftCardRequest(AuthRequestType.TENDER, null);
        assertArrayEquals(key, giftCard.getMessageKeys(new AuthTenderFailedResponse(null, giftCard, null)));
        EftLinkRequest request = new EftLinkRequest(AuthRequestType.TENDER, null);
        assertArrayEquals(key, request.getMessageKeys(new AuthTenderFailedResponse(null, request, null)));
    }
}
