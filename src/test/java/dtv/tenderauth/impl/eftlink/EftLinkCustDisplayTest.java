/*
 * Runs one card payment with the EFTLink customer display device and a two-item basket, then
 * compares the full list of messages the server recorded for display 1, in order.
 */
package dtv.tenderauth.impl.eftlink;

import static dtv.tenderauth.impl.eftlink.EftLinkAuthorizeOpTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import manito.eft.server.EftLinkServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The EFTLink customer display shows a sale as it changes, on the PIN pad of the EFTLink server. */
class EftLinkCustDisplayTest {

    private EftLinkServer server_;

    @BeforeEach
    void startServer() throws Exception {
        server_ = EftLinkServer.start(10100, 10101, new BigDecimal("500.00"));
    }

    @AfterEach
    void stopServer() throws Exception {
        server_.stop();
    }

    @Test
    void theItemsTheTenderAndTheAmountDueAreShownAsTheSaleChanges() throws Exception {
        // Items are name:quantity:price, so SHIRT:2:12.50 shows as 25.00. 25.00 plus 4.50 is
        // 29.50, and after 20.00 paid, 9.50 is due.
        run("4111111111111111\n1299\n1\n", "EftLinkAuthorizeOp", "devices=dtv.hardware.eftlink.custdisplay.EftLinkCustDisplay",
            "items=SHIRT:2:12.50,SOCKS:1:4.50", "authMethod=EFTLINK_CREDIT", "amount=20.00");
        String basket = "SHIRT 25.00 | SOCKS 4.50 | paid CREDIT_CARD 20.00 | due 9.50";
        // The sale id is read from the second word of the first message, so the expected list does
        // not depend on how ids are made. With no messages, get(0) throws.
        String sale = "sale " + server_.getDisplays("1").get(0).split(" ")[1];
        // assertEquals on the whole list checks order and count, including the basket line
        // appearing twice.
        assertEquals(Arrays.asList(sale + " started", sale + " | SHIRT 25.00 | due 25.00",
            sale + " | SHIRT 25.00 | SOCKS 4.50 | due 29.50", sale + " | " + basket, sale + " | " + basket, sale + " ended"),
            server_.getDisplays("1"));
    }
}
