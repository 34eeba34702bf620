/*
 * Checks how AuthFactory picks processes and requests from its configuration. It keeps one process
 * instance per configured method code, gives null for an unknown code, and counts a code as
 * enabled only when it matches exactly. A request's class follows the line's auth method and the
 * request type. A type configured with no request gives null, unless the caller requires a
 * request, in which case it throws ConfigException. All tests share one line built once before
 * them.
 */
package dtv.tenderauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.data2.access.DataFactory;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.impl.ajb.process.AjbCreditAuthProcess;
import dtv.tenderauth.impl.ajb.request.AjbCreditRequest;
import dtv.tenderauth.impl.voiding.DoNothingVoidTenderAuthRequest;
import dtv.util.config.ConfigException;
import dtv.util.temp.InjectionHammer;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The factory makes the processes and requests that the shipped AuthConfig.xml names. */
class AuthFactoryTest {

    private static ICreditDebitTenderLineItem line_;

    @BeforeAll
    static void setUp() {
        // Must come before anything the factory makes: AbstractAuthProcessTest shows that a
        // process constructor throws IllegalAccessError when the scope answer is false.
        InjectionHammer.register(IPciScopeInfo.class, () -> true);
        line_ = DataFactory.createObject(ICreditDebitTenderLineItem.class);
        // The factory chooses the request class by this method code, so every request test below
        // depends on it.
        line_.setAuthorizationMethodCode("AJB_CREDIT_MOCK");
        line_.setAmount(new BigDecimal("12.50"));
        line_.setAccountNumber("4111111111111111");
    }

    @Test
    void makesTheConfiguredProcessOncePerCode() {
        IAuthProcess process = AuthFactory.getInstance().getAuthProcess("AJB_CREDIT_MOCK");
        assertTrue(process instanceof AjbCreditAuthProcess);
        assertEquals("AJB_CREDIT_MOCK", process.getAuthMethodCode());
        // The second lookup must return the very same instance, so the factory keeps processes per
        // code.
        assertSame(process, AuthFactory.getInstance().getAuthProcess("AJB_CREDIT_MOCK"));
        assertNull(AuthFactory.getInstance().getAuthProcess("NOT_CONFIGURED"));
        // A code that is only a prefix of a configured one does not count as enabled.
        assertFalse(AuthFactory.getInstance().isAuthProcessEnabled("AJB"));
        assertTrue(AuthFactory.getInstance().isAuthProcessEnabled("AJB_CREDIT_MOCK"));
    }

    @Test
    void makesTheRequestConfiguredForTheLinesMethodAndTheRequestType() {
        IAuthRequest tender = AuthFactory.getInstance().makeAuthRequest(AuthRequestType.TENDER, line_,
            TenderUsageCodeType.SALE, true);
        assertTrue(tender instanceof AjbCreditRequest);
        // The line carries no node id, so this value has to come from the request's configuration.
        assertEquals("CCSCRDT3", ((AjbCreditRequest)tender).getNodeId(), "request parameter handed on");
        assertTrue(AuthFactory.getInstance().makeAuthRequest(AuthRequestType.VOID_TENDER, line_,
            TenderUsageCodeType.VOID, false) instanceof DoNothingVoidTenderAuthRequest);
    }

    @Test
    void aRequestTypeWithoutRequestIsRefusedOnlyWhenRequired() {
        // The two calls differ only in the last argument, the flag saying a request is required.
        assertNull(AuthFactory.getInstance().makeAuthRequest(AuthRequestType.INQUIRE_BALANCE, line_, null, false));
        assertThrows(ConfigException.class,
            () -> AuthFactory.getInstance().makeAuthRequest(AuthRequestType.INQUIRE_BALANCE, line_, null, true));
    }
}
