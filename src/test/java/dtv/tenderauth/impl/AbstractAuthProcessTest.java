/*
 * Exercises the base process rules through the instance the factory makes for AJB_CREDIT_MOCK.
 * Failed responses take their actions from the configured action map, and that map accepts integer
 * keys as well as strings. Message keys are tried from the most to the least specific. A process
 * cannot be built out of PCI scope. The process and the credit line are built once and shared,
 * while each request comes fresh from the factory.
 */
package dtv.tenderauth.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dtv.data2.access.DataFactory;
import dtv.i18n.OutputContextType;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IPciScopeInfo;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.process.AjbCreditAuthProcess;
import dtv.util.temp.InjectionHammer;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules of AbstractAuthProcess, on the process configured for AJB_CREDIT_MOCK. */
class AbstractAuthProcessTest {

    private static AjbCreditAuthProcess process_;
    private static ICreditDebitTenderLineItem line_;

    @BeforeAll
    static void setUp() {
        InjectionHammer.register(IPciScopeInfo.class, () -> true);
        // The cast pins the expected class: if the configuration names another process, setup
        // fails here with ClassCastException.
        process_ = (AjbCreditAuthProcess)AuthFactory.getInstance().getAuthProcess("AJB_CREDIT_MOCK");
        Tender tender = new Tender();
        // This tender id becomes part of the most specific message key checked below.
        tender.setTenderId("CREDIT_CARD");
        line_ = DataFactory.createObject(ICreditDebitTenderLineItem.class);
        line_.setAuthorizationMethodCode("AJB_CREDIT_MOCK");
        line_.setTender(tender);
        line_.setAmount(new BigDecimal("12.50"));
        line_.setAccountNumber("4111111111111111");
    }

    /**
     * Every request here is a required SALE request for the shared line, so only the request type
     * varies.
     */
    private static ITenderAuthRequest request(AuthRequestType argType) {
        return (ITenderAuthRequest)AuthFactory.getInstance().makeAuthRequest(argType, line_, TenderUsageCodeType.SALE, true);
    }

    @Test
    void failedActionsComeFromTheActionMap() {
        // With the failure key "OFFLINE", the response must offer CANCEL, RETRY and MANUAL_AUTH in
        // that order.
        IAuthResponse offline = process_.getFailedResponse(request(AuthRequestType.TENDER), null, "OFFLINE");
        assertArrayEquals(new AuthFailedActionType[] {AuthFailedActionType.CANCEL, AuthFailedActionType.RETRY,
            AuthFailedActionType.MANUAL_AUTH}, offline.getAvailableActions());
        // An integer key is looked up too; here the key 1 maps to CANCEL alone.
        assertArrayEquals(new AuthFailedActionType[] {AuthFailedActionType.CANCEL},
            process_.getAuthFailedActionTypesConfig(1).getAuthFailedActionTypes(), "integer keys of the map");
        // A process made with new, outside the factory, must still offer the same actions for
        // OFFLINE as the configured one.
        assertArrayEquals(offline.getAvailableActions(),
            new AjbCreditAuthProcess().getAuthFailedActionTypesConfig("OFFLINE").getAuthFailedActionTypes(),
            "a process configured without an action map");
    }

    @Test
    void messagesAreLookedUpByTheFirstMappedKeyOfTenderAndRequestType() {
        ITenderAuthRequest req = request(AuthRequestType.TENDER);
        // For tender CREDIT_CARD and type TENDER, the keys run from the failure key joined with
        // the tender id, through the one joined with the request type, to the bare failure key.
        assertArrayEquals(new String[] {"OFFLINE::CREDIT_CARD", "OFFLINE::TENDER", "OFFLINE"},
            process_.getMessageKeyOffline(req));
        assertEquals("The authorization host cannot be reached.",
            process_.buildMessage(req, process_.getMessageKeyOffline(req)).toString(OutputContextType.DEFAULT));
        // With the first argument false, a key with no mapping yields null instead of a message.
        assertNull(process_.buildMessage(false, req, "NOT_MAPPED"));
    }

    @Test
    void aProcessRefusesToRunOutOfPciScope() {
        InjectionHammer.register(IPciScopeInfo.class, () -> false);
        try {
            // The constructor itself checks the scope, so building a process is enough to see the
            // refusal.
            assertThrows(IllegalAccessError.class, AjbCreditAuthProcess::new);
        }
        finally {
            // The registration outlives this test, so it is restored even if the assertion fails;
            // the other tests expect the in-scope answer.
            InjectionHammer.register(IPciScopeInfo.class, () -> true);
        }
    }
}
