/*
 * Produces canned AJB responses instead of talking to a host: sendRequestImpl reads the request's
 * payload, splits it into comma fields, rewrites them by the incremented message type and the
 * transaction type, rejoins them and hands the text to the response converter. It walks the
 * request's host list, supplying two mock hosts when none is set. Most failures before the return
 * add one to the retry count and move on to the next host, until the list runs out and
 * OfflineException is thrown. The status-only branch takes codes from a fixed sequence held as
 * instance state, so repeated calls on one instance return different codes.
 */
package dtv.tenderauth.impl.ajb;

import dtv.tenderauth.HostList;
import dtv.tenderauth.OfflineException;
import dtv.tenderauth.ReceiveTimeoutException;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractCommunicator;
import dtv.util.DateUtils;
import dtv.util.StringUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mock communicator that returns canned AJB responses instead of contacting a host.
 */
public class AjbMockCommunicator
    extends AbstractCommunicator {
    private static final Logger logger_ =
        LogManager.getLogger(AjbMockCommunicator.class);
    /**
     * Handed out in order by nextApplicationResponseCode and then repeated, so calls yield 4, 4,
     * 0, 6, 3, 2, 1, 5, 4, 4 and so on.
     */
    private static final int[] APPLICATION_RESPONSE_CODES = {4, 4, 0, 6, 3, 2, 1, 5};
    /**
     * Position of the next code to hand out; it lives on the instance, so the sequence carries on
     * from one request to the next.
     */
    private int applicationResponseCodeIndex_ = 0;

    @Override
    protected IAuthResponse sendRequestImpl()
        throws ReceiveTimeoutException {
        IAjbRequest ajbRequest = (IAjbRequest) getRequest();

        // Cancellation is cleared before the first attempt; the finally block clears it again
        // after each attempt.
        getCommCallback().setNotCancelled();

        // Main loop.
        while (true) {
            // With the two default hosts and every attempt failing, the loop runs twice and then
            // ends with "no more hosts".
            if (ajbRequest.getHostList() == null) {
                ajbRequest.setHostList(new HostList(new String[] {"MOCK_HOST1", "MOCK_HOST2"}));
            }

            // The check sits outside the try, so this OfflineException leaves the method instead
            // of being caught and retried.
            if (!ajbRequest.getHostList().hasNext()) {
                throw new OfflineException("no more hosts");
            }

            try {
                // Taken per attempt and stored as the response's start timestamp.
                Date startTime = DateUtils.getNewDate();

                calculateProgressPercents();

                String currentHost = ajbRequest.getHostList().next();
                String connectingMessage =
                    "AuthMethodCode='" + getAuthProcess().getAuthMethodCode()
                        + "'::connecting to " + currentHost;

                logger_.info(connectingMessage);
                log(connectingMessage);
                setStatus(ajbRequest, ajbRequest.getMessage("SENDING"), getProgressConnectMillis(),
                    0, getProgressConnectPercent());
                // Marks the attempt as not sent, so the timeout handler below retries it instead
                // of rethrowing.
                ajbRequest.setSent(false);

                // Boolean.getBoolean reads a JVM system property. When it is "true" every attempt
                // throws inside the try, the generic catch counts a retry, and the loop ends at
                // the host check.
                if (Boolean
                    .getBoolean("dtv.tenderauth.ajb.AjbMockCommunicator.simulateOffline")) {
                    throw new OfflineException("SIMULATING OFFLINE"); // simulate offline
                }

                logger_.fatal("MOCK RESPONSE WILL BE RETURNED (currently using "
                    + this.getClass().getName() + ")");

                String payloadText = getPayload(ajbRequest);
                // split drops trailing empty strings, so the array is padded to 200 entries. Fixed
                // indexes such as 52 can then be written without going out of bounds.
                String[] fields = payloadText.split(",");
                String[] padded = new String[200];
                Arrays.fill(padded, "");
                System.arraycopy(fields, 0, padded, 0, fields.length);
                fields = padded;
                // Turns the request type into the response type, e.g. "210" becomes "211". A
                // non-numeric first field throws, and the attempt is counted as a retry.
                fields[0] = String.valueOf(Integer.parseInt(fields[0]) + 1);

                // Replaces the whole field array with a fixed template, so nothing from the
                // request carries over and the array is no longer padded.
                if ("211".equals(fields[0])) {
                    String message =
                        "211,,,,,,,4596,1,0,,Andy,A,Apple,21 JUMPSTREET,,Beverly Hills,CA,90210,1234123412341234,00001,,A,,999999TEST001,,,,,,,,,,,,,,";
                    fields = message.split(",");
                }

                else if ("201".equals(fields[0])) {
                    // An incremented 201 is answered with a template whose first field is 211, so
                    // the response carries type 211.
                    String message =
                        "211,,,,,,,999,1,4,,Peter,,Paul,2 ROUX DE PAUX,,Cleveland,OH,44114,,,,P,,999999TEST001,,,,,,,,,,,,,,";
                    fields = message.split(",");
                }

                // tender (and void)
                else if ("101".equals(fields[0])) {
                    // fields[9] chooses the edits. fields[3] becomes 0 in every branch except
                    // Cancel, which gets 2.
                    if ("Sale".equals(fields[9])) {
                        fields[3] = String.valueOf(0);
                        // A request amount that is already present is replaced with 100, not kept.
                        if ("".equals(fields[15])) {
                            fields[15] = "10000";
                        } else {
                            fields[15] = "100";
                        }
                        fields[20] = "";
                        fields[52] = "20";
                        //apply cc details
                        String message =
                                "101,,,0,,Credit,,999,1,Sale,,,6035251039509638,,,55000,100790,,,,PrivateLabel,,,,01501,,,,,,,,,,,,028926,,,,,,,,trace\u008050728.fip 8125 324494,,,324494,,07282005,153207,55000,31,CCSCRDT3,1,,,,,,,,1375,153207421,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,";
                        String[] templateFields = message.split(",");

                        // copy the card details from the template
                        for (int i = 26; i < Math.min(fields.length, templateFields.length); i++) {
                            fields[i] = templateFields[i];
                        }
                    } else if ("Redeem".equals(fields[9])) {
                        fields[3] = String.valueOf(0);
                        fields[15] = "50000";
                        fields[36] = "auth123";
                    } else if ("Cancel".equals(fields[9])) {
                        fields[3] = String.valueOf(2);
                    } else if ("BalanceInquiry".equals(fields[9])) {
                        fields[3] = String.valueOf(0);
                        fields[51] = "5000";
                    } else {
                        fields[3] = String.valueOf(0);
                        fields[20] = "";
                        fields[36] = "auth123";
                        fields[51] = "30000";
                    }
                }

                // status only
                else if ("1".equals(fields[10]) || "4".equals(fields[10])) {
                    fields[9] = nextApplicationResponseCode();
                    for (int i = 10; i < fields.length; i++) {
                        fields[i] = "";
                    }
                    fields[19] = "6035251000159348";
                    fields[20] = "1000000";
                    fields[24] = "41234";
                }

                // account lookup
                else if ("AcctLookup".equals(fields[9])) {
                    fields[3] = "0";
                    String message =
                            "221,,,0,,Credit,,999,1,AcctLookup,100790,,6035251039509638,12345,,,TEST,,SAMPLEBANK,,100 SAMPLE ST,,SPRINGFIELD,TX,,5550100001,5550100002,,,000,000,350000,,000,,000,,,,,TEST,SECONDARY,,,,,,,,,,,,,,,,,,";
                    String[] templateFields = message.split(",");

                    // A card number in the request is kept; the template's number is used only
                    // when that field is empty.
                    if (StringUtils.isEmpty(fields[12])) {
                        fields[12] = templateFields[12];
                    }

                    // The template fills everything from 13 onward, and the assignments below then
                    // override individual entries because they run afterwards.
                    for (int i = 13; i < Math.min(fields.length, templateFields.length); i++) {
                        fields[i] = templateFields[i];
                    }

                    // all of these fields get updated for account lookup
                    fields[13] = "123450000";
                    fields[16] = "Test";
                    fields[17] = "";
                    fields[18] = "Customer";
                    fields[20] = "100 Sample St";
                    fields[21] = "";
                    fields[22] = "Springfield";
                    fields[23] = "TX";
                    fields[25] = "5550100001";
                    fields[26] = "5550100003";
                    fields[29] = "0";
                    fields[30] = "27272";
                    fields[31] = "500000";
                    fields[33] = "";
                    fields[34] = "14500";
                    fields[35] = "5000";
                    fields[36] = "07/11/1995";
                    fields[40] = "";
                    fields[41] = "";
                    fields[53] = "Doe, Jane";
                }

                // Checked after every branch. The 211 and 201 templates leave fields[5] empty, so
                // they never take this edit.
                if ("GiftCard".equals(fields[5])) {
                    fields[43] = "189";
                }

                // On padded paths the text keeps all 200 fields, with trailing empties; on
                // template paths it keeps only as many fields as the template produced.
                String response = StringUtils.join(fields, ",");
                byte[] responseMessage = response.getBytes("US-ASCII");

                // The bytes are decoded again and converted as if a host had sent them.
                IAuthResponse authResponse = processResponse(ajbRequest, responseMessage);

                // Successful communication and ajbResponse conversion, sets the auth process.
                authResponse.setAuthProcess(getAuthProcess());
                authResponse.setStartTimestamp(startTime);
                authResponse.setEndTimestamp(DateUtils.getNewDate());

                return authResponse;
            } catch (ReceiveTimeoutException ex) {
                // Once the request is marked sent, a timeout leaves the method instead of using up
                // another host.
                if (ajbRequest.isSent()) {
                    throw ex; // no retry once the request was sent
                }
                log("CAUGHT EXCEPTION", ex);
                logger_.error("CAUGHT EXCEPTION", ex);
                // increment the retry count and try next host
                ajbRequest.setRetryCount(ajbRequest.getRetryCount() + 1);
            } catch (Exception ex) {
                // Any other exception, including the simulated offline and a bad first field, is
                // logged and counted as a retry, and the loop tries the next host.
                log("CAUGHT EXCEPTION", ex);
                logger_.error("CAUGHT EXCEPTION", ex);
                // increment the retry count and try next host
                ajbRequest.setRetryCount(ajbRequest.getRetryCount() + 1);
            } finally {
                // The finally block also runs after the return, so the status updater is stopped
                // and dropped after every attempt. A failure to stop it is only logged.
                if (getStatusUpdater() != null) {
                    try {
                        getStatusUpdater().requestStop();
                    } catch (Exception ex) {
                        log("CAUGHT EXCEPTION", ex);
                        logger_.error("CAUGHT EXCEPTION", ex);
                    }
                    setStatusUpdater(null);
                }
                getCommCallback().setNotCancelled();
            }
        }
    }

    /**
     * The index wraps before it is read, so it never goes out of range: at 8 it resets to 0,
     * returns "4" and leaves the index at 1.
     */
    private String nextApplicationResponseCode() {
        if (applicationResponseCodeIndex_ >= APPLICATION_RESPONSE_CODES.length) {
            applicationResponseCodeIndex_ = 0;
        }
        return String.valueOf(APPLICATION_RESPONSE_CODES[applicationResponseCodeIndex_++]);
    }

    /**
     * Decodes the bytes as US-ASCII and logs the text. The converter gets the request along with
     * the payload, and any IOException from decoding goes back to the caller's generic catch.
     */
    private IAuthResponse processResponse(IAjbRequest argRequest, byte[] argResponse)
        throws IOException {
        String payload = new String(argResponse, "US-ASCII");
        log("RESPONSE:\n" + payload);
        return getResponseConverter().convertResponse(payload, argRequest);
    }
}
