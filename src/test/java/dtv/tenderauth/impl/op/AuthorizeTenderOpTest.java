package dtv.tenderauth.impl.op;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.data2.ITrainingModeHelper;
import dtv.data2.access.DataFactory;
import dtv.event.Event;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.hardware.IDtvHardwareEvent;
import dtv.hardware.rcptbuilding.IRcptBuilder;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.i18n.FormattableFactory;
import dtv.pos.framework.event.XstEvent;
import dtv.pos.framework.op.OpResponse;
import dtv.pos.register.Register;
import dtv.tenderauth.AuthInfo;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.ITenderAuthHelper;
import dtv.tenderauth.impl.event.AuthTenderMoreInfoNeededResponse;
import dtv.tenderauth.impl.voiding.DoNothingVoidTenderAuthRequest;
import dtv.util.temp.InjectionHammer;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * AJB credit through AjbMockCommunicator, run from the register stand-in; and the cash drawer opened on a form, on
 * the op run as the host runs it.
 */
class AuthorizeTenderOpTest {

    /**
     * Read by AjbMockCommunicator to act as if offline. System properties are JVM-wide, so it is
     * cleared after every test.
     */
    private static final String OFFLINE = "dtv.tenderauth.ajb.AjbMockCommunicator.simulateOffline";

    /**
     * Feeds argInput to the register as the operator's answers, one per line, and returns all it
     * printed. UTF-8 is used both ways. Other test classes reuse it.
     */
    static String run(String argInput, String... argArgs) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Register.run(new ByteArrayInputStream(argInput.getBytes(StandardCharsets.UTF_8)),
            new PrintStream(out, true, "UTF-8"), argArgs);
        return out.toString("UTF-8");
    }

    /**
     * The ops come first, then three fixed arguments, so args has argOps.length + 3 slots. For
     * example, card("", "AuthorizeTenderOp") passes 4 arguments.
     */
    private static String card(String argInput, String... argOps) throws Exception {
        String[] args = new String[argOps.length + 3];
        System.arraycopy(argOps, 0, args, 0, argOps.length);
        args[argOps.length] = "authMethod=AJB_CREDIT_MOCK";
        args[argOps.length + 1] = "amount=25.00";
        args[argOps.length + 2] = "line.accountNumber=4111111111111111";
        return run(argInput, args);
    }

    @AfterEach
    void online() {
        System.clearProperty(OFFLINE);
    }

    @Test
    void approvalWritesTheAjbReplyOnTheLine() throws Exception {
        String out = card("", "AuthorizeTenderOp");
        assertTrue(out.contains("AuthorizationCode=028926, AdjudicationCode=31, BankReferenceNumber=324494"), out);
        assertTrue(out.contains("prompt AUTH_SUCCESS_MESSAGE | Approved for a different amount: 1.00"), out);
    }

    @Test
    void offlineRetryThenManualAuthRefusesAnInvalidNumberAndTakesAValidOne() throws Exception {
        System.setProperty(OFFLINE, "true");
        // Answers in order: RETRY is still offline, then MANUAL_AUTH with "12-34", which is
        // refused as not valid, then MANUAL_AUTH again with "A1B2C3", which is taken.
        String out = card("RETRY\nMANUAL_AUTH\n12-34\nMANUAL_AUTH\nA1B2C3\n", "AuthorizeTenderOp");
        assertTrue(out.contains("message=The authorization number is not valid."), out);
        assertTrue(out.contains("Account number: ****************\n"), "the card number is masked " + out);
        assertTrue(out.contains("AuthorizationCode=A1B2C3, AdjudicationCode=AUTHORIZED_MANUAL"), out);
    }

    @Test
    void trainingModeMarksTheLineWithoutAuthorizing() throws Exception {
        String out = card("", "AuthorizeTenderOp", "training=true");
        assertTrue(out.contains("AuthorizationMethodCode=TRAINING, AccountNumber=****, AuthorizationCode=000000"), out);
    }

    @Test
    void postVoidOfAMethodThatVoidsNothingSucceedsAtOnce() throws Exception {
        String out = card("", "AuthorizeTenderOp", "PostVoidTenderOp");
        assertTrue(out.contains("event: AuthSuccessResponse success=true authCode=null responseCode=VOIDED_ONLINE"), out);
    }

    @Test
    void theFailedFormOffersOnlyTheActionsOfTheResponse() throws Exception {
        System.setProperty(OFFLINE, "true");
        // MANUAL_AUTH is typed though an offline refund does not offer it, so it is refused.
        // CANCEL then voids the line.
        String out = card("MANUAL_AUTH\nCANCEL\n", "AuthorizeTenderOp", "status=REFUND");
        assertTrue(out.contains("actions: RETRY CANCEL   (not offered: MANUAL_AUTH)"), out);
        assertTrue(out.contains("refused: MANUAL_AUTH"), "an offline refund is not authorized by hand " + out);
        assertTrue(out.contains("Void=true"), "cancel voids the line " + out);
    }

    /** The cash drawer opening unexpectedly, as its device reports it. */
    private static final class DrawerOpened extends XstEvent implements IDtvHardwareEvent {
        DrawerOpened() {
            super(DtvHardwareEventType.UNEXPECTED_DRAWER_OPEN);
        }
    }

    @Test
    void drawerOpenedOnTheMoreInfoFormIsPostedThenTheFormIsShownAgain() {
        // These must be registered before forceAtInjectProcessing, so the op is injected with
        // them.
        InjectionHammer.register(ITrainingModeHelper.class, () -> false);
        InjectionHammer.register(IRcptBuilder.class, r -> null);
        InjectionHammer.register(ITenderAuthHelper.class, r -> true);
        AuthorizeTenderOp op = new AuthorizeTenderOp();
        InjectionHammer.forceAtInjectProcessing(op);
        ICreditDebitTenderLineItem line = DataFactory.createObject(ICreditDebitTenderLineItem.class);
        line.setAmount(BigDecimal.TEN);
        AuthInfo zip = new AuthInfo("MORE", FormattableFactory.getInstance().getLiteral("ZIP code"), null, null);
        // Puts the op in the state of asking for more information (a ZIP code) before the drawer
        // event arrives.
        op.handleAuthResponse(new AuthTenderMoreInfoNeededResponse(null,
            new DoNothingVoidTenderAuthRequest(AuthRequestType.TENDER, line), zip));
        List<Object> posted = new ArrayList<>();
        EventHandler handler = new EventHandler() {
            @Override
            protected void handle(Event argEvent) {
                posted.add(argEvent.getPayload());
            }
        };
        // Registered after the auth response is handled, so only what handleOpExec posts is
        // collected. It is deregistered in finally because the EventManager is shared.
        EventManager.getInstance().registerEventHandler(handler, null);
        try {
            DrawerOpened drawer = new DrawerOpened();
            assertEquals("NO_SALE_MANUAL", ((OpResponse)op.handleOpExec(drawer)).getChainKey().getName());
            assertSame(drawer, posted.get(0), "the drawer's own event is posted");
            // back from the drawer's chain, the host runs the op again with no event
            assertEquals("AUTH_MORE_INFO", ((OpResponse)op.handleOpExec(null)).getFormKey());
        }
        finally {
            EventManager.getInstance().deregisterEventHandler(handler, null);
        }
    }
}
