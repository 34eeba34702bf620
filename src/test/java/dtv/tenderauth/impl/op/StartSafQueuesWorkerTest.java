/*
 * Checks that StartSafQueuesWorker forwards entries that an earlier run left in the
 * store-and-forward queues. The test empties the folder of each method under target/xpay-saf and
 * stores the same encoded CAPTURE_TENDER entry in the queue of both methods. It then runs the
 * worker against the Xpay gateway. It expects one forward per queue and both folders empty
 * afterwards.
 */
package dtv.tenderauth.impl.op;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.data2.access.DataFactory;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.impl.xpay.XpaySafPayloadHelper;
import dtv.util.xmlexport.SerializedXmlQueue;
import dtv.util.xmlexport.XmlSerializableByteArray;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.trl.RetailTransactionLineItemId;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.io.File;

import org.junit.jupiter.api.Test;

import standin.xpay.XpayGatewayServer;

/** StartSafQueuesWorker starts the queue of each method, and what an earlier run stored in each is forwarded. */
class StartSafQueuesWorkerTest {

    @Test
    void queuesStartedAtStartForwardWhatAnEarlierRunStored() throws Exception {
        String[] methods = {"XPAY_CREDIT", "XPAY_TA_CREDIT"};
        for (String method : methods) {
            // listFiles returns null while the folder does not yet exist, and the loop then goes
            // over an empty array.
            File[] old = new File("target/xpay-saf", method).listFiles();
            for (File f : (old == null) ? new File[0] : old) {
                f.delete();
            }
        }
        Tender tender = new Tender();
        tender.setTenderId("CREDIT_CARD");
        RetailTransactionLineItemId id = new RetailTransactionLineItemId("1::101::2026-01-02::1::77::1");
        ICreditDebitTenderLineItem line = DataFactory.createObject(id, ICreditDebitTenderLineItem.class);
        String payload = "<?xml version=\"1.0\"?>\n<RequestData><transactionType>CAPTURE_TENDER</transactionType>"
            + "<accountNumber>4111111111111111</accountNumber><amount>15.00</amount><voiceAuth>Y</voiceAuth>"
            + "<authCode>C6C6C6</authCode></RequestData>";
        // Packs the tender, request type, usage, line and request XML into the bytes that one
        // queue entry holds.
        byte[] bytes = XpaySafPayloadHelper.encode(tender, AuthRequestType.CAPTURE_TENDER, TenderUsageCodeType.SALE, line, payload);
        for (String method : methods) {
            // Each method gets its own queue over the same base folder, and each queue holds the
            // same entry.
            new SerializedXmlQueue(method, new File("target/xpay-saf"), "saf").store(new XmlSerializableByteArray("c6", bytes));
        }

        XpayGatewayServer gateway = XpayGatewayServer.start(XpayGatewayServer.DEFAULT_PORT);
        try {
            String out = AuthorizeTenderOpTest.run("", "StartSafQueuesWorker", "linger=5");
            // Two forward lines cut the output into three pieces, so this expects exactly one
            // forward per method.
            assertEquals(3, out.split("store-and-forward: CAPTURE_TENDER XpayCreditAuthResponse success=true authCode=C6C6C6").length, out);
            for (String method : methods) {
                // An empty folder shows that the entry was removed once it was forwarded.
                assertEquals(0, new File("target/xpay-saf", method).list().length, method);
            }
        }
        finally {
            // Stopped in finally so that the default port is released even when an assertion
            // fails.
            gateway.stop();
        }
    }
}
