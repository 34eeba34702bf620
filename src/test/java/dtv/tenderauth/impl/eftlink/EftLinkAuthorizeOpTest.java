/*
 * Drives card, refund, wallet, pay-by-link and miscellaneous payments through Register.run against
 * an EFTLink server created before and stopped after each test, then checks the printed
 * transcript. The static run helper is shared by the other EftLink test classes: it feeds scripted
 * input to the register, adds a wait argument and returns all printed output as one string. The
 * card helper appends the authorize op and the credit auth method, so callers pass only the amount
 * and options.
 */
package dtv.tenderauth.impl.eftlink;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.pos.register.Register;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import manito.eft.server.EftLinkServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Card, refund and wallet payments, pay-by-link, top-up and bill payment against the EFTLink server stand-in. */
class EftLinkAuthorizeOpTest {

    private EftLinkServer server_;

    @BeforeEach
    void startServer() throws Exception {
        server_ = EftLinkServer.start(10100, 10101, new BigDecimal("500.00"));
    }

    @AfterEach
    void stopServer() throws Exception {
        server_.stop();
    }

    static String run(String argInput, String... argArgs) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The arguments are copied into an array one longer, so the caller's array is left
        // unchanged and waitSeconds=10 is always the last argument.
        String[] args = Arrays.copyOf(argArgs, argArgs.length + 1);
        args[argArgs.length] = "waitSeconds=10";
        // Input and output both use UTF-8, so the returned text decodes exactly what the register
        // printed. The PrintStream flushes automatically.
        Register.run(new ByteArrayInputStream(argInput.getBytes(StandardCharsets.UTF_8)),
            new PrintStream(out, true, "UTF-8"), args);
        return out.toString("UTF-8");
    }

    private static String card(String argInput, String... argArgs) throws Exception {
        // The caller's arguments come first and the op follows them. For example, card(in,
        // "amount=20.00") runs amount=20.00, EftLinkAuthorizeOp, authMethod=EFTLINK_CREDIT, then
        // waitSeconds=10 from run.
        String[] args = Arrays.copyOf(argArgs, argArgs.length + 2);
        args[argArgs.length] = "EftLinkAuthorizeOp";
        args[argArgs.length + 1] = "authMethod=EFTLINK_CREDIT";
        return run(argInput, args);
    }

    @Test
    void cardPaymentAnswersTheDevicePromptsAndPutsTheApprovalOnTheLine() throws Exception {
        // The answers are the card number, the expiry, Credit (choice 1) from the account menu,
        // and YES for the VERIFY_SIGNATURE form.
        String out = card("4111111111111111\n1299\n1\nYES\n", "amount=75.00");
        assertTrue(out.contains("prompt EFTLINK_DISPLAY | Amount 75.00 USD"), out);
        assertTrue(out.contains("prompt EFTLINK_DISPLAY_KEYBOARD | Key the card number"), out);
        assertTrue(out.contains("prompt EFTLINK_DISPLAY_MENU | Select the account\n     1) Credit\n     2) Debit"), out);
        assertTrue(out.contains("form VERIFY_SIGNATURE"), out);
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Approved"), out);
        // A full approval gives AdjudicationCode 0, whereas the gift card test sees 1 when an
        // approval comes in for a different amount.
        assertTrue(out.contains("AdjudicationCode=0, BankReferenceNumber=REF"), out);
        // Only the first six digits (BinNumber 411111) and the last four (1111) of the keyed
        // number stay readable.
        assertTrue(out.contains("MaskAccountNumberDao=************1111, EntryMethodCode=1, BinNumber=411111, "
            + "ExpirationDateString=1299"), out);
        assertTrue(out.contains("ReceiptLine=[VISA 411111******1111, SALE, AMOUNT 75.00 USD"), out);
        assertTrue(out.contains("TENDER_SIGNATURE=10,40;60,12;110,38"), out);
    }

    @Test
    void declinesOfferRetryOrCancel() throws Exception {
        // The first card number is refused with RETRY and CANCEL offered. RETRY starts again, and
        // the second card number is approved.
        String out = card("4111111111111112\n1299\n1\nRETRY\n4111111111111111\n1299\n1\n", "amount=20.00");
        assertTrue(out.contains("message: The card is not valid or not known.\n     actions: RETRY CANCEL"), out);
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Approved"), out);
        // 600.00 is declined while the smaller amounts in these tests are approved. CANCEL then
        // voids the tender line.
        out = card("4111111111111111\n1299\n1\nCANCEL\n", "amount=600.00");
        assertTrue(out.contains("message: Declined."), out);
        assertTrue(out.contains("Void=true"), out);
    }

    @Test
    void refundAsksToConfirmAndKeepsTheLineNegative() throws Exception {
        // The refund amount is negative on the line, but the confirm prompt shows 10.00. The
        // account answer here is 2 rather than 1.
        String out = card("5555555555554444\n0199\n2\nYES\n", "amount=-10.00", "status=REFUND");
        assertTrue(out.contains("prompt EFTLINK_DISPLAY | Refund 10.00 to the card ending 4444?\n     actions: EXIT NO YES"), out);
        assertTrue(out.contains("Amount=-10.00"), out);
        assertTrue(out.contains("ORIG_EFTLINK_REQUEST_TYPE=REFUND"), out);
    }

    @Test
    void cancelAtAPromptAbortsTheRequestAndVoidsTheLine() throws Exception {
        // EXIT at the first prompt aborts the request with responseCode=6, and the tender line is
        // voided.
        String out = card("EXIT\n", "amount=20.00");
        assertTrue(out.contains("responseCode=6"), out);
        assertTrue(out.contains("Void=true"), out);
    }

    @Test
    void noServerMeansOfflineWithRetry() throws Exception {
        // With the server stopped before the request, the host-unreachable message offers RETRY,
        // and CANCEL ends the run.
        server_.stop();
        String out = card("CANCEL\n", "amount=20.00");
        assertTrue(out.contains("message: The authorization host cannot be reached.\n     actions: RETRY CANCEL"), out);
    }

    @Test
    void walletPaymentPutsTheWalletOnTheLine() throws Exception {
        // The wallet account comes from line.eWalletAccountNumber, so no keyboard prompt is shown.
        // The alias pairs the tender with the last four digits, 2345.
        String out = run("", "EftLinkAuthorizeOp", "authMethod=EFTLINK_WALLET", "tender=ALIPAY",
            "tenderType=CREDIT_CARD", "amount=12.50", "line.eWalletAccountNumber=288812345");
        assertFalse(out.contains("EFTLINK_DISPLAY_KEYBOARD"), out);
        assertTrue(out.contains("EntryMethodCode=SCAN"), out);
        assertTrue(out.contains("PosAdditionalData=ALIPAY"), out);
        assertTrue(out.contains("EFTLINK_WALLET_ACCOUNT_ALIAS=ALIPAY ...2345"), out);
    }

    @Test
    void payByLinkKeepsTheLinkAndItsExpiryAndADeclineSaysWhy() throws Exception {
        // The one input line answers the pay-by-link prompt. The link URL and its expiry are then
        // kept on the line.
        String out = run("pat@example.com\n", "EftLinkPayByLinkAuthorizeOp", "authMethod=EFTLINK_PAY_BY_LINK_CNP",
            "tender=PAY_BY_LINK", "tenderType=CREDIT_CARD", "amount=42.00");
        assertTrue(out.contains("PAY_BY_LINK_URL=https://pay.eftlink.invalid/PBL"), out);
        assertTrue(out.contains("PAY_BY_LINK_EXP_DATE=20"), out);
        // Under EFTLINK_PAY_BY_LINK, the input "nobody" is refused as an unknown card, and CANCEL
        // ends the run.
        out = run("nobody\nCANCEL\n", "EftLinkPayByLinkAuthorizeOp", "authMethod=EFTLINK_PAY_BY_LINK",
            "tender=PAY_BY_LINK", "tenderType=CREDIT_CARD", "amount=42.00");
        assertTrue(out.contains("message: The card is not valid or not known."), out);
    }

    @Test
    void topUpPaidInCashVoidsTheTenderLineAndABillPaidByCardKeepsIt() throws Exception {
        // The phone number answers the top-up prompt and 2 the following choice. The top-up tender
        // line ends voided, with miscellaneous data starting VOUCHER.
        String out = run("07700900123\n2\n", "EftLinkMiscPaymentAuthorizeOp", "authMethod=EFTLINK_MISC",
            "tender=MISC", "tenderType=CREDIT_CARD", "amount=20.00", "saleType=SALE", "item.nonPhysicalItemSubtype=EFTLINK_TOP_UP");
        assertTrue(out.contains("prompt EFTLINK_DISPLAY_KEYBOARD | Key the phone number to top up"), out);
        assertTrue(out.contains("Void=true"), out);
        assertTrue(out.contains("EFTLINK_MISCELLANEOUS_DATA=VOUCHER "), out);
        // The answers are the bill reference, choice 1, then the card number and expiry. The
        // card-paid bill keeps its tender line, masked to 1881.
        out = run("BILL-4711\n1\n4012888888881881\n1199\n", "EftLinkMiscPaymentAuthorizeOp", "authMethod=EFTLINK_MISC",
            "tender=MISC", "tenderType=CREDIT_CARD", "amount=64.10", "saleType=SALE", "item.nonPhysicalItemSubtype=EFTLINK_BILLING");
        assertTrue(out.contains("prompt EFTLINK_DISPLAY_KEYBOARD | Key the bill reference"), out);
        assertTrue(out.contains("MaskAccountNumberDao=************1881"), out);
        assertFalse(out.contains("Void=true"), out);
    }
}
