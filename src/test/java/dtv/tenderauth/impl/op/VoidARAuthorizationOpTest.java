/*
 * Tests VoidARAuthorizationOp on an accounts-receivable payment line. voidAr builds the AR
 * settings, and AuthorizeTenderOpTest's run executes them. An Xpay gateway is started before each
 * test and stopped after it. The cases cover a line with an auth code being voided, a line without
 * one being skipped, and a declined void whose outcome follows the ContinueOnFailure parameter.
 */
package dtv.tenderauth.impl.op;

import static dtv.tenderauth.impl.op.AuthorizeTenderOpTest.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.xpay.XpayGatewayServer;

/** The void of an accounts-receivable payment (method XPAY_AR), from the register, on the Xpay stand-in. */
class VoidARAuthorizationOpTest {

    private XpayGatewayServer gateway_;

    @BeforeEach
    void start() throws Exception {
        gateway_ = XpayGatewayServer.start(XpayGatewayServer.DEFAULT_PORT);
    }

    @AfterEach
    void stop() {
        gateway_.stop();
    }

    /** Runs the op on an AR payment line of account 7000123456785 (passes the Luhn check). */
    private static String voidAr(String argInput, String... argMore) throws Exception {
        // The op name comes first, followed by the fixed AR settings. Callers add the auth code,
        // amount and parameters after these.
        String[] args = {"VoidARAuthorizationOp", "authMethod=XPAY_AR", "saleType=AR", "noLine=true",
            "sale.activityCode=AR_PAYMENT", "sale.serialNumber=7000123456785"};
        // Joins the fixed settings and the caller's settings into one array, keeping that order.
        String[] all = new String[args.length + argMore.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(argMore, 0, all, args.length, argMore.length);
        return run(argInput, all);
    }

    @Test
    void arPaymentWithAnAuthCodeIsVoidedAtTheGateway() throws Exception {
        // The void's approval replaces the line's code: 004711 goes in, and the line ends with
        // AuthorizationCode=000001 and AdjudicationCode=00.
        String out = voidAr("", "sale.authorizationCode=004711", "sale.baseUnitPrice=75.00");
        assertTrue(out.contains("success=true authCode=000001 responseCode=00 amount=75.00"), out);
        assertTrue(out.contains("AuthorizationCode=000001,") && out.contains("AdjudicationCode=00,"), out);
        assertTrue(out.contains("   complete"), out);
    }

    @Test
    void lineWithoutAuthCodeIsNotVoided() throws Exception {
        // Without sale.authorizationCode, the op reports not applicable and never contacts the
        // gateway, so no AUTH_PROCESSING prompt is printed.
        String out = voidAr("", "sale.baseUnitPrice=75.00");
        assertTrue(out.contains("   not applicable"), out);
        assertFalse(out.contains("AUTH_PROCESSING"), out);
    }

    @Test
    void declinedVoidCompletesUnlessContinueOnFailureIsFalse() throws Exception {
        // 600.00 is over the gateway's 500.00 limit, so the void is declined. CANCEL then closes
        // the prompt, and the op still completes.
        String out = voidAr("CANCEL\n", "sale.authorizationCode=004712", "sale.baseUnitPrice=600.00",
            "param.ContinueOnFailure=true");
        assertTrue(out.contains("message: Declined: amount over the limit of 500.00"), out);
        assertTrue(out.contains("   > CANCEL\n   complete"), out);
        // A decline that was let through is recorded on the line as IGNORED_FAILURE.
        assertTrue(out.contains("ResponseCode=IGNORED_FAILURE"), out);
        // not set: the failure is ignored as well
        out = voidAr("CANCEL\n", "sale.authorizationCode=004712", "sale.baseUnitPrice=600.00");
        assertTrue(out.contains("   > CANCEL\n   complete"), out);
        // Only an explicit false turns the same decline into an error.
        out = voidAr("CANCEL\n", "sale.authorizationCode=004712", "sale.baseUnitPrice=600.00",
            "param.ContinueOnFailure=false");
        assertTrue(out.contains("   > CANCEL\n   error"), out);
    }
}
