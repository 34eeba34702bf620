/*
 * Runs the register's BIN lookup, close batch and settlement operations end to end against an
 * XpayGatewayServer that each test starts on the default port, using the run, line, reply and
 * forward helpers of XpayAuthorizeTest. Each feature is switched on through dtv.config system
 * properties set just before a run, and the teardown clears every property these tests set. The
 * lookup helper answers the register's prompt with "YES", closeBatch can first seed the gateway
 * with a sale and a refund, and batchClose picks the persisted BATCH_CLOSE record out of the
 * printed output.
 */
package dtv.tenderauth.impl.xpay;

import static dtv.tenderauth.impl.xpay.XpayAuthorizeTest.forward;
import static dtv.tenderauth.impl.xpay.XpayAuthorizeTest.line;
import static dtv.tenderauth.impl.xpay.XpayAuthorizeTest.reply;
import static dtv.tenderauth.impl.xpay.XpayAuthorizeTest.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.xpay.XpayGatewayServer;

/** BIN smart lookup, close batch and settlement from the register, each on a fresh Xpay stand-in. */
class XpayLookupAndBatchTest {

    /**
     * Stays null in the offline close batch test, because JUnit Jupiter makes a new instance for
     * each test by default.
     */
    private XpayGatewayServer gateway_;

    /**
     * Frees the default port for the next test, which starts its own gateway on it.
     */
    @AfterEach
    void stop() {
        if (gateway_ != null) {
            gateway_.stop();
        }
        // System properties are shared by the whole JVM, so a flag left set here would change how
        // the next test's operations behave.
        System.clearProperty("dtv.config.BINSmartLookupEnabled");
        System.clearProperty("dtv.config.BINSmartLookupAuthMethodCode");
        System.clearProperty("dtv.config.BINSmartLookupPreferredDefaultOnError");
        System.clearProperty("dtv.config.SendCloseBatchEnabled");
        System.clearProperty("dtv.config.SendCloseBatchAuthMethodCode");
    }

    /** The ops (the lookup, answered YES, then maybe the authorization of the chosen tender) on a line of the card. */
    private String lookup(String argOps, String argCard) throws Exception {
        gateway_ = XpayGatewayServer.start(XpayGatewayServer.DEFAULT_PORT);
        System.setProperty("dtv.config.BINSmartLookupEnabled", "true");
        System.setProperty("dtv.config.BINSmartLookupAuthMethodCode", "XPAY_BINSMART");
        // The ops and settings are joined into one string and then split on spaces, so no value
        // here may contain a space.
        return run("YES\n", (argOps + " authMethod=XPAY_CREDIT tenders=DEBIT_CARD:DEBIT_CARD:XPAY_DEBIT,VISA,MASTERCARD"
            + " amount=30.00 line.expirationDateString=1299 line.entryMethodCode=Keyboard.KEYBOARD"
            + " line.encryptedPin=8F3A9C1D22E4B705 line.additionalPinSecurityInfo=FFFF9876543210E00001"
            + " line.accountNumber=" + argCard).split(" "));
    }

    private String closeBatch(String argMethod, boolean argOnline) throws Exception {
        if (argOnline) {
            gateway_ = XpayGatewayServer.start(XpayGatewayServer.DEFAULT_PORT);
            // Seeds a 25.00 sale and a 12.50 refund, which gives the totals asserted below: a
            // count of 2, returns of 12.50 and a balance of 25.00 - 12.50 = 12.50.
            run("", "AuthorizeTenderOp", "authMethod=XPAY_CREDIT", "amount=25.00", "line.accountNumber=4111111111111111");
            run("", "AuthorizeTenderOp", "authMethod=XPAY_CREDIT", "amount=12.50", "status=REFUND",
                "line.accountNumber=5454545454545454");
        }
        System.setProperty("dtv.config.SendCloseBatchEnabled", "true");
        System.setProperty("dtv.config.SendCloseBatchAuthMethodCode", argMethod);
        return run("", "CreateCloseBatchTransactionOp", "XpayCloseBatchOp", "noLine=true", "linger=2");
    }

    /** @return the line of the last persisted BATCH_CLOSE transaction of the output */
    private static String batchClose(String argOut) {
        // The reduce keeps the last matching line and yields "" when none matches, so the callers'
        // assertions then fail.
        return argOut.lines().filter(l -> l.startsWith("persisted IPosTransaction{")
            && l.contains("TransactionTypeCode=BATCH_CLOSE")).reduce("", (argFirst, argLast) -> argLast);
    }

    @Test
    void debitBinIsTakenAsDebit() throws Exception {
        String out = lookup("BINSmartLookupOp AuthorizeTenderOp", "4000056655665556");
        assertTrue(out.contains("prompt BINSMART_ASK_DEBIT"), out);
        assertTrue(line(out).contains("TenderId=DEBIT_CARD"), out);
        assertTrue(line(out).contains("AuthorizationMethodCode=XPAY_DEBIT"), out);
        assertTrue(line(out).contains("AuthorizationCode=000001"), out);
    }

    @Test
    void creditBinIsTakenAsTheCardsCreditTender() throws Exception {
        String out = lookup("BINSmartLookupOp AuthorizeTenderOp", "5454545454545454");
        assertTrue(out.contains("prompt BINSMART_ASK_CREDIT"), out);
        assertTrue(line(out).contains("TenderId=MASTERCARD"), out);
        assertTrue(line(out).contains("AuthorizationMethodCode=XPAY_CREDIT"), out);
        assertTrue(line(out).contains("AuthorizationCode=000001"), out);
    }

    @Test
    void unknownBinAsksThePreferredDefault() throws Exception {
        System.setProperty("dtv.config.BINSmartLookupPreferredDefaultOnError", "DEBIT");
        // Only the lookup runs here, with no authorization, so only the response and the prompt
        // can be checked.
        String out = lookup("BINSmartLookupOp", "9999990000000000");
        assertTrue(out.contains("XpayBINSmartLookupResponse success=false"), out);
        assertTrue(out.contains("prompt BINSMART_ASK_DEBIT"), out);
    }

    @Test
    void closeBatchRecordsTheGatewaysTotals() throws Exception {
        String out = batchClose(closeBatch("XPAY_CLOSE_BATCH_MERCHANTLINK", true));
        assertTrue(out.contains("PropertyCode=BatchCount, StringValue=2}"), out);
        assertTrue(out.contains("PropertyCode=BatchBalance, StringValue=12.50}"), out);
        assertTrue(out.contains("PropertyCode=TotalCreditReturnAmt, StringValue=12.50}"), out);
        assertTrue(out.contains("TransactionStatusCode=COMPLETE"), out);
    }

    @Test
    void closeBatchOfflineRecordsTheFailure() throws Exception {
        // No gateway is started, so the close batch request cannot be answered and the failure is
        // what gets persisted.
        String out = batchClose(closeBatch("XPAY_CLOSE_BATCH_MERCHANTLINK", false));
        assertTrue(out.contains("PropertyCode=ResponseCode, StringValue=CloseBatchFailed}"), out);
    }

    @Test
    void settlementAnswersTheBatch() throws Exception {
        // Checks the whole output rather than the BATCH_CLOSE record, because the settlement
        // answer is only printed by a background step.
        String out = closeBatch("XPAY_SETTLEMENT", true);
        assertTrue(out.contains("background: null XpaySettlementResponse success=true"), out);
    }

    @Test
    void settlementIsApprovedByTheFlagOfItsReply() throws Exception {
        // Builds the response straight from a reply body, without any gateway, so only the parsing
        // of the approval flag is exercised.
        assertTrue(new XpaySettlementResponse(reply("<approvalFlag>Y</approvalFlag><batchCount>2</batchCount>"), forward())
            .isSuccess());
    }
}
