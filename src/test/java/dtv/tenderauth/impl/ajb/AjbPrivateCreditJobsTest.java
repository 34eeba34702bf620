/*
 * Runs private-label credit jobs end to end. Each test drives the register with scripted console
 * answers, one per line, and an argument string that names ops, the auth method and field values.
 * It then checks the console output and the switch's request log. One switch serves the whole
 * class, and its log accumulates across runs, so a test resets it before a run whose requests it
 * must see alone. Several tests chain runs, feeding a value that one run prints, such as a new
 * account number or a transaction sequence, into the next.
 */
package dtv.tenderauth.impl.ajb;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ajb.AjbSwitch;
import dtv.data2.access.DataFactory;
import dtv.xst.dao.trl.RetailTransactionLineItemId;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** AJB private-label credit and the choice of its plan run from the register against the AJB switch stand-in. */
class AjbPrivateCreditJobsTest {

    /**
     * Appended to each argument string, so every run tenders with the private-credit tender, typed
     * as a credit card.
     */
    private static final String TENDER = " tender=PRIVATE_CREDIT tenderType=CREDIT_CARD";
    private static final String AUTH = "AuthorizeTenderOp authMethod=AJB_PRIVATE_CREDIT" + TENDER;
    /**
     * Arguments of a credit application with amount 0.00 and no SSN or income; each test appends
     * those. Values use underscores because run splits the arguments on single spaces.
     */
    private static final String APP = " authMethod=AJB_PRIVATE_CREDIT" + TENDER + " amount=0.00 party.firstName=Jane "
        + "party.lastName=Doe app.firstName=Jane app.lastName=Doe app.address1=12_Main_St app.city=Atlanta app.state=GA "
        + "app.postalCode=30301 app.homePhoneNumber=4045550100 app.chargeAmount=250.00";
    /**
     * The same kind of application for the AJB_PRIVATE_CREDIT_CA method, with a fr_CA locale and
     * an operator field; the tests that use it give income monthly.
     */
    private static final String CA_APP = " authMethod=AJB_PRIVATE_CREDIT_CA" + TENDER + " amount=0.00 "
        + "operator.socialSecurityNbr=046454286 party.firstName=Marie party.lastName=Tremblay app.firstName=Marie "
        + "app.lastName=Tremblay app.address1=5_Rue_Peel app.city=Montreal app.postalCode=H3A1B2 app.locale=fr_CA";

    /**
     * Shared by every run of the class, so assertions on it see everything logged since the last
     * reset.
     */
    private static final ByteArrayOutputStream SWITCH_LOG = new ByteArrayOutputStream();
    private static AjbSwitch switch_;

    @BeforeAll
    static void startSwitch() throws Exception {
        // Port 9110 is the switch address that AjbAuthJobsTest also sends to.
        switch_ = AjbSwitch.start(9110, 100000, new PrintStream(SWITCH_LOG, true, "UTF-8"));
    }

    @AfterAll
    static void stopSwitch() throws Exception {
        switch_.close();
    }

    /**
     * The same runner as AjbAuthJobsTest: the input becomes the register's console input, and the
     * returned text is everything the register printed.
     */
    private static String run(String argInput, String argArgs) throws Exception {
        return AjbAuthJobsTest.run(argInput, argArgs);
    }

    private static String switchLog() {
        return SWITCH_LOG.toString(StandardCharsets.UTF_8);
    }

    /** An approval for less than a tenth of the transaction total looks the account up: locally, else at the host. */
    @Test
    void approvedAfterThePreauthPromptThenTheOpenToBuyIsLookedUp() throws Exception {
        // The blank line answers the preauthorization prompt with nothing, unlike
        // preauthNumberAuthorizesManually, where a number typed there authorizes manually.
        String out = run("\n", AUTH + " amount=120.00 trans.total=500.00 line.accountNumber=6035990000000016");
        assertTrue(out.contains("form AUTH_MORE_INFO\n     message: Enter the preauthorization number"), out);
        assertTrue(out.contains("AjbPrivateCreditResponse success=true"), out);
        // The switch must have logged an account lookup (220) for this card, together with the
        // given field values.
        assertTrue(switchLog().contains("request 220,,,,,Credit,,101,1,AcctLookup,") && switchLog().contains(
            ",6035990000000016,,,,,,,,,,,,,,,,,88000,12000,100000,"), switchLog());
        // Opens a new account through an application, so the next authorization uses an account
        // that this store created.
        out = run("", "SendCreditAppOp" + APP + " app.socialSecurityNumber=100200300 app.annualHouseholdIncome=30000");
        // Pulls the digits after "on account " from the output; with no match, replaceAll returns
        // the whole output and the next run gets a wrong account number.
        String account = out.replaceAll("(?s).*on account (\\d+).*", "$1");
        // Clears the log so the check below sees only the second authorization's requests.
        SWITCH_LOG.reset();
        out = run("\n", AUTH + " amount=100.00 trans.total=500.00 line.accountNumber=" + account);
        assertTrue(out.contains("AjbPrivateCreditResponse success=true"), out);
        assertFalse(switchLog().contains("request 220"), "the account opened in this store is known: " + switchLog());
    }

    @Test
    void preauthNumberAuthorizesManually() throws Exception {
        // A number typed at the preauthorization prompt is taken as the authorization code of a
        // manual response.
        String out = run("PA1234\n", AUTH + " amount=80.00 line.accountNumber=6035990000000016");
        assertTrue(out.contains("AjbPrivateCreditManualAuthResponse success=true authCode=PA1234"), out);
    }

    /** A sale the host holds for review is suspended, then resumed: its status request gets the decision. */
    @Test
    void pendingSaleSuspendedThenResumed() throws Exception {
        // Answers: blank at the preauthorization prompt, CANCEL on the failed form of the held
        // sale, and YES to suspending; the extra arguments make the run resume the suspended
        // transaction afterwards.
        String out = run("\nCANCEL\nYES\n", AUTH + " RESUME_TRANSACTION ResumePendingAuthOp amount=700.00 "
            + "line.accountNumber=6035990000000024");
        assertTrue(out.contains("AjbSuspendingResponse success=false"), out);
        assertTrue(out.contains("chain SUSPEND_TRANSACTION"), out);
        assertTrue(out.contains("== chain RESUME_TENDER_AUTHORIZATION"), out);
        assertTrue(out.contains("AjbPrivateCreditResponse success=true"), out);
        // The transaction's first tender line ends void, and a second one carries the numeric
        // authorization code.
        assertTrue(out.matches("(?s).*::1, Tender=[^\n]*Void=true.*::2, Tender=[^\n]*AuthorizationCode=\\d+.*"), out);
    }

    /** NO to suspending a held sale asks to cancel it (cancel is allowed while no other line is authorized): YES voids. */
    @Test
    void pendingSaleNotSuspendedIsCancelled() throws Exception {
        // Answers: blank, CANCEL, NO to suspending, then YES to the cancel confirmation that
        // follows.
        String out = run("\nCANCEL\nNO\nYES\n", AUTH + " amount=700.00 line.accountNumber=6035990000000032");
        assertTrue(out.contains("> NO\n   prompt CONFIRM_CANCEL_PENDING_AUTHORIZATION"), out);
        assertTrue(out.contains("Void=true"), out);
    }

    /** Private label refuses an approval for less than the amount (open to buy); ADS takes it; Canadian requests. */
    @Test
    void openToBuyRuleAdsAndCanadian() throws Exception {
        // 1200.00 is asked against 1000.00 available; the answers are blank, RETRY and then
        // CANCEL, which must leave the line void.
        String out = run("\nRETRY\nCANCEL\n", AUTH + " amount=1200.00 line.accountNumber=6035990000000040");
        assertTrue(out.contains("message=Not enough open to buy: 1000.00 available"), out);
        assertFalse(out.contains("CONFIRM_SUSPEND_TRANSACTION"), "a final answer ends the pending: " + out);
        assertTrue(out.contains("Void=true"), out);
        // The AJB_PRIVATE_CREDIT_ADS method takes the same shortfall as a partial approval:
        // 1200.00 asked, 1000.00 approved.
        out = run("\nRETRY\n", "AuthorizeTenderOp authMethod=AJB_PRIVATE_CREDIT_ADS" + TENDER
            + " amount=1200.00 line.accountNumber=6035990000000057");
        assertTrue(out.contains("AjbADSPrivateCreditResponse success=true authCode=1") && out.contains("Amount=1000.00"), out);
        out = run("\n", "AuthorizeTenderOp authMethod=AJB_PRIVATE_CREDIT_CA" + TENDER
            + " amount=150.00 line.accountNumber=6035990000000065");
        assertTrue(out.contains("AjbPrivateCreditCaResponse success=true authCode=1"), out);
    }

    @Test
    void applicationApprovedWithReceiptCopyDeclinedAndDuplicate() throws Exception {
        // In these runs the approved limit is a tenth of the annual household income: 45000 gives
        // 4,500.00, 30000 gives 3,000.00 and 16000 gives 1,600.00.
        String out = run("", "SendCreditAppOp" + APP + " app.socialSecurityNumber=111000222 app.annualHouseholdIncome=45000");
        assertTrue(out.contains("message=Credit approved: 4,500.00 on account"), out);
        assertTrue(out.contains("receipt: copy for AjbPrivateCreditApplicationResponse by"), out);
        assertTrue(out.contains("INSTANT_CREDIT_APPLICATION=true") && out.contains("APPROVED_CREDIT_LIMIT=4500.00"), out);
        // An income of 8000 is declined, and CANCEL closes the failed form.
        out = run("CANCEL\n", "SendCreditAppOp" + APP + " app.socialSecurityNumber=111000333 app.annualHouseholdIncome=8000");
        assertTrue(out.contains("message=The credit application was declined."), out);
        // Reusing the first application's SSN finds its account, and YES chains to the account
        // display.
        out = run("YES\n", "SendCreditAppOp" + APP + " app.socialSecurityNumber=111000222 app.annualHouseholdIncome=45000");
        assertTrue(out.contains("prompt PRIVATE_CREDIT_DUPLICATE_ACCOUNT_FOUND | 111000222 | Jane  Doe"), out);
        assertTrue(out.contains("chain CUSTOMER_CREDIT_DISPLAY_ACCOUNT_INFORMATION"), out);
    }

    @Test
    void pendingApplicationSuspendedThenResumedByItsStatusRequest() throws Exception {
        // CANCEL on the pending application's form and YES to suspending it; resuming then gets
        // the decision.
        String out = run("CANCEL\nYES\n", "SendCreditAppOp RESUME_TRANSACTION ResumePendingAuthOp" + APP
            + " app.socialSecurityNumber=111000444 app.annualHouseholdIncome=16000");
        assertTrue(out.contains("== chain RESUME_CREDIT_APP_AUTHORIZATION"), out);
        assertTrue(out.contains("message=Credit approved: 1,600.00"), out);
        assertTrue(out.contains("AuthorizationType=APPLICATION, StatusCode=COMPLETE"), out);
        // The status request is a 210 that carries a "P" with six digits, followed by the
        // application's SSN.
        assertTrue(switchLog().matches("(?s).*request 210,,,,,,,101,1,,,,,,,P\\d{6},111000444,.*"), switchLog());
    }

    @Test
    void manualApprovalOfAnApplicationShowsTheAmount() throws Exception {
        // No income is given and the amount is 250.00; the host refers the application, and the
        // code typed after MANUAL_AUTH approves it for that amount.
        String out = run("MANUAL_AUTH\nCC5566\n", "SendCreditAppOp" + APP.replace("amount=0.00", "amount=250.00")
            + " app.socialSecurityNumber=111000555");
        assertTrue(out.contains("message=Call the credit center about the application."), out);
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Credit approved: 250.00 on account"), out);
    }

    @Test
    void adsAndCanadianApplications() throws Exception {
        // replace changes only the authMethod value, because TENDER holds PRIVATE_CREDIT without
        // the AJB_ prefix.
        String out = run("", "SendCreditAppOp" + APP.replace("AJB_PRIVATE_CREDIT", "AJB_PRIVATE_CREDIT_ADS")
            + " app.socialSecurityNumber=111000666 app.annualHouseholdIncome=30000");
        assertTrue(out.contains("AjbADSPrivateCreditApplicationResponse success=true") && out.contains("approved: 3,000.00"), out);
        // Applications for this method give monthly income: 2500 is approved with response code A
        // for 3,000.00, and 900 is declined with D.
        out = run("", "SendCreditAppOp" + CA_APP + " app.socialSecurityNumber=130692544 app.monthlyIncome=2500");
        assertTrue(out.contains("responseCode=A") && out.contains("message=Credit approved: 3,000.00 on account 6035"), out);
        out = run("CANCEL\n", "SendCreditAppOp" + CA_APP + " app.socialSecurityNumber=230692544 app.monthlyIncome=900");
        assertTrue(out.contains("responseCode=D") && out.contains("message=The credit application was declined."), out);
    }

    @Test
    void accountLookupByNumberBySsnAndCanadian() throws Exception {
        // Opens the account that the lookups below search for, by its number and by its SSN.
        String out = run("", "SendCreditAppOp" + APP + " app.socialSecurityNumber=111000777 app.annualHouseholdIncome=50000");
        String account = out.replaceAll("(?s).*on account (\\d+).*", "$1");
        out = run("", "LookupPrivateCreditAccountOp" + APP + " line.accountNumber=" + account);
        assertTrue(out.contains("AjbPrivateCreditAccountLookupResponse success=true") && out.contains("message=Approved"), out);
        assertTrue(out.contains("credit information Jane  Doe available=true"), out);
        out = run("", "LookupPrivateCreditAccountOp" + APP + " search.ssn=111000777");
        assertTrue(out.contains("credit information Jane  Doe available=true"), out);
        // An SSN with no account is refused, and manual authorization is not offered for it.
        out = run("CANCEL\n", "LookupPrivateCreditAccountOp" + APP + " search.ssn=999000111");
        assertTrue(out.contains("message=No account was found.") && out.contains("(not offered: MANUAL_AUTH)"), out);
        out = run("", "LookupPrivateCreditAccountOp" + CA_APP + " line.accountNumber=" + account);
        assertTrue(out.contains("AjbPrivateCreditCaAccountLookupResponse success=true") && out.contains("available=true"), out);
    }

    /** The monitor resumes the line whose request was stored: a later credit line without one is skipped. */
    @Test
    void monitorDecidesThePendingApplication() throws Exception {
        // Running the monitor in the same run must show the suspended application going from
        // PENDING to READY.
        String out = run("CANCEL\nYES\n", "SendCreditAppOp MONITOR_CREDIT_APPLICATIONS" + APP
            + " app.socialSecurityNumber=111000888 app.annualHouseholdIncome=12000");
        // The sequence printed with "suspended" identifies the transaction in the monitor's output
        // lines.
        String seq = out.replaceAll("(?s).*transaction (\\d+) suspended.*", "$1");
        assertTrue(out.matches("(?s).*APPLICATION transaction " + seq + ": PENDING\n.*APPLICATION transaction " + seq
            + ": READY\n.*"), out);
        out = run("CANCEL\nYES\n", "SendCreditAppOp" + APP + " app.socialSecurityNumber=111000889 app.annualHouseholdIncome=12000");
        String seq2 = out.replaceAll("(?s).*transaction (\\d+) suspended.*", "$1");
        // Finds the persisted transaction of the second application by its sequence.
        for (Object o : DataFactory.getPersisted()) {
            if ((o instanceof IPosTransaction) && seq2.equals(String.valueOf(((IPosTransaction)o).getTransactionSequence()))) {
                IPosTransaction trans = (IPosTransaction)o;
                // Built from the first line's id and then given sequence 2, so the new line
                // belongs to the same transaction.
                RetailTransactionLineItemId id = new RetailTransactionLineItemId(
                    trans.getRetailTransactionLineItems().get(0).getObjectIdAsString());
                id.setRetailTransactionLineItemSequence(2);
                ICreditDebitTenderLineItem line = DataFactory.createObject(id, ICreditDebitTenderLineItem.class);
                line.setLineItemTypeCode("TENDER");
                line.setAuthorizationMethodCode("AJB_PRIVATE_CREDIT");
                line.setGenericStorage(false);
                // The added line is a second tender with the same auth method; the monitor run
                // below must still decide the transaction.
                trans.addRetailTransactionLineItem(line);
            }
        }
        // A run of the monitor alone, which must find the suspended application in the persisted
        // data.
        out = run("", "MONITOR_CREDIT_APPLICATIONS" + APP);
        assertTrue(out.matches("(?s).*APPLICATION transaction " + seq2 + ": PENDING\n.*APPLICATION transaction " + seq2
            + ": READY\n.*"), out);
    }

    @Test
    void backOfficeApplicationTransactionCompletesWhenEveryLineIsVoid() throws Exception {
        // An income of 5000 is declined and CANCEL closes the form; the back-office op must then
        // complete the transaction.
        String out = run("CANCEL\n", "SendCreditAppOp CompleteBackOfficeApplicationTransOp" + APP
            + " app.socialSecurityNumber=111000999 app.annualHouseholdIncome=5000");
        assertTrue(out.contains("chain TRANSACTION_COMPLETE"), out);
        // With an income of 50000 the application is approved, and no completion may follow.
        out = run("", "SendCreditAppOp CompleteBackOfficeApplicationTransOp" + APP
            + " app.socialSecurityNumber=111001000 app.annualHouseholdIncome=50000");
        assertFalse(out.contains("chain TRANSACTION_COMPLETE"), out);
    }

    @Test
    void choosingAPlanOfTheTender() throws Exception {
        // Three plans: REG and NOINT12 belong to PRIVATE_CREDIT with display orders 2 and 1, and
        // OTHER belongs to CREDIT_CARD.
        String plans = " dao.ICustomerAccountPlan.1.planId=REG dao.ICustomerAccountPlan.1.displayOrder=2 "
            + "dao.ICustomerAccountPlan.1.tenderId=PRIVATE_CREDIT dao.ICustomerAccountPlan.2.planId=NOINT12 "
            + "dao.ICustomerAccountPlan.2.planDescription=No_interest dao.ICustomerAccountPlan.2.displayOrder=1 "
            + "dao.ICustomerAccountPlan.2.tenderId=PRIVATE_CREDIT dao.ICustomerAccountPlan.3.planId=OTHER "
            + "dao.ICustomerAccountPlan.3.tenderId=CREDIT_CARD";
        String out = run("1\n", "PromptPrivateCreditPlanOp param.tenderId=PRIVATE_CREDIT" + TENDER + plans);
        // Display order puts NOINT12 first, and OTHER belongs to another tender and is not listed,
        // so no third entry appears.
        assertTrue(out.contains("1) ICustomerAccountPlan{id=null, PlanId=NOINT12") && !out.contains("3) "), out);
        // The answer 1 chooses NOINT12, whose id and description must be stored as the plan
        // properties.
        assertTrue(out.contains("properties={PLAN_NUMBER=NOINT12, PLAN_DESCRIPTION=No_interest}"), out);
    }
}
