package standin.xpay;
// Stand-in for the Xpay payment gateway: a SOAP-over-HTTP server on 127.0.0.1 that computes each reply from the request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.validator.routines.checkdigit.ABANumberCheckDigit;
import org.apache.commons.validator.routines.checkdigit.LuhnCheckDigit;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers the SOAP messages of the Xpay communicator: the element in the soap Body is a RequestData (answered with a
 * ResponseData) or an XPay-Acknowledgement (answered with an XPay-AcknowledgementResponse). Rules:
 * <ul>
 * <li>a card request needs an account number (or track 2 data holding one) that passes the Luhn check, or a token
 * this gateway gave out (else action code 36); a debit sale needs an encrypted PIN, a check a routing number (ABANumber) that passes the
 * ABA check (else 1);</li>
 * <li>a sale or refund above the limit the gateway was started with is declined (action code 1); a capture of a
 * floor-limit or voice authorization (floorLimit or voiceAuth "Y") is accepted whatever its amount;</li>
 * <li>an approval (action code 0) gets an approval code, trace, sequence and reference numbers from counters and the
 * card's token (one per account number); it is added to the open batch, and a void takes its authorization out (a
 * void of an authorization not in the open batch is declined, action code 1);</li>
 * <li>VOID_AR_PAYMENT and REVERSE (an accounts-receivable payment taken back) are approved for an account number that
 * passes the Luhn check (else 36) and an amount within the limit (else 1); they leave the card batch alone;</li>
 * <li>TOKEN_REQUEST answers the card's token; BINSMART_LOOKUP answers DEBIT for BINs within the debit ranges,
 * CORPORATE,CREDIT for American Express, CREDIT otherwise; a close batch (instoreSettlementType) answers the open
 * batch's totals, BALANCED or OUT_OF_BALANCE against the register's totals, and starts a new batch.</li>
 * </ul>
 * Start: {@code java -cp "target/classes:$(cat target/classpath.txt)" standin.xpay.XpayGatewayServer [port [limit [debitBinRanges]]]}.
 */
public class XpayGatewayServer {

    /** The port AuthConfig.xml names for the Xpay hosts. */
    public static final int DEFAULT_PORT = 18480;

    private final HttpServer server_;
    private final BigDecimal limit_;
    private final List<long[]> debitBins_ = new ArrayList<>();
    private final Map<String, String> tokens_ = new HashMap<>();
    private final Map<String, String> accountsByToken_ = new HashMap<>();
    private final Map<String, BatchEntry> batch_ = new LinkedHashMap<>();
    private long approvals_;
    private long sequence_;
    private long tokenCount_;
    private long batchNumber_;
    private int acks_;

    /**
     * @param argPort the port on 127.0.0.1 (0 for any free one)
     * @param argLimit the highest sale or refund amount approved
     * @param argDebitBins the BIN ranges answered DEBIT, as "from-to[,from-to...]" of six digits
     */
    public XpayGatewayServer(int argPort, BigDecimal argLimit, String argDebitBins) throws IOException {
        limit_ = argLimit;
        for (String range : argDebitBins.split(",")) {
            String[] fromTo = range.trim().split("-");
            debitBins_.add(new long[] {Long.parseLong(fromTo[0]), Long.parseLong(fromTo[fromTo.length - 1])});
        }
        server_ = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), argPort), 0);
        server_.createContext("/", this::handle);
    }

    /** Starts a gateway with a limit of 500.00 and the debit BINs 400000-449999. */
    public static XpayGatewayServer start(int argPort) throws IOException {
        XpayGatewayServer server = new XpayGatewayServer(argPort, new BigDecimal("500.00"), "400000-449999");
        server.server_.start();
        return server;
    }

    public static void main(String[] argArgs) throws IOException {
        int port = (argArgs.length > 0) ? Integer.parseInt(argArgs[0]) : DEFAULT_PORT;
        BigDecimal limit = new BigDecimal((argArgs.length > 1) ? argArgs[1] : "500.00");
        XpayGatewayServer server = new XpayGatewayServer(port, limit, (argArgs.length > 2) ? argArgs[2] : "400000-449999");
        server.server_.start();
        System.out.println("Xpay gateway stand-in on http://127.0.0.1:" + server.getPort() + "/xpay, limit " + limit);
    }

    public int getPort() {
        return server_.getAddress().getPort();
    }

    public void stop() {
        server_.stop(0);
    }

    /** @return how many acknowledgements came */
    public synchronized int getAcknowledgementCount() {
        return acks_;
    }

    private void handle(HttpExchange argExchange) throws IOException {
        String reply;
        int status = 200;
        try (InputStream in = argExchange.getRequestBody()) {
            Element payload = payload(in.readAllBytes());
            if ("XPay-Acknowledgement".equals(payload.getLocalName())) {
                synchronized (this) {
                    acks_++;
                }
                System.out.println("xpay gateway: acknowledgement of transaction " + fields(payload).get("transactionid"));
                reply = "<XPay-AcknowledgementResponse><status>OK</status></XPay-AcknowledgementResponse>";
            }
            else {
                Map<String, String> answer = answer(fields(payload));
                System.out.println("xpay gateway: " + answer);
                StringBuilder sb = new StringBuilder("<ResponseData>");
                answer.forEach((k, v) -> sb.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>'));
                reply = sb.append("</ResponseData>").toString();
            }
        }
        catch (Exception ex) {
            status = 500;
            reply = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(ex))
                + "</faultstring></soapenv:Fault>";
        }
        byte[] body = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
            + reply + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        argExchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        argExchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = argExchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** @return the reply's fields, in order */
    synchronized Map<String, String> answer(Map<String, String> argRequest) {
        Map<String, String> reply = new LinkedHashMap<>();
        sequence_++;
        String type = argRequest.getOrDefault("transactiontype", "");
        if (argRequest.containsKey("instoresettlementtype")) {
            closeBatch(argRequest, reply);
        }
        else if ("BINSMART_LOOKUP".equals(type)) {
            binLookup(argRequest.getOrDefault("accountnumber", ""), reply);
        }
        else if ("VOID_AR_PAYMENT".equals(type) || "REVERSE".equals(type)) {
            voidArPayment(argRequest, reply);
        }
        else {
            authorize(type, argRequest, reply);
        }
        Date now = new Date();
        reply.put("transactionDate", new SimpleDateFormat("MMddyy").format(now));
        reply.put("transactionTime", new SimpleDateFormat("HHmmss").format(now));
        reply.put("sequenceNumber", String.valueOf(sequence_));
        reply.values().removeIf(v -> v == null);
        return reply;
    }

    private void authorize(String argType, Map<String, String> argRequest, Map<String, String> argReply) {
        String account = argRequest.get("accountnumber");
        String token = argRequest.get("processortoken");
        if ((account == null) && (token != null)) {
            account = accountsByToken_.get(token);
        }
        if ((account == null) && (argRequest.get("track2data") != null)) {
            account = argRequest.get("track2data").replaceFirst("^;?(\\d*)=.*", "$1");
        }
        BigDecimal amount = money(argRequest.get("amount"));
        BigDecimal total = amount.add(money(argRequest.get("cashbackamount")));
        boolean check = argRequest.containsKey("abanumber") || argRequest.containsKey("micrdata");
        boolean forced = "Y".equals(argRequest.get("floorlimit")) || "Y".equals(argRequest.get("voiceauth"));
        if (check) {
            if (!ABANumberCheckDigit.ABAN_CHECK_DIGIT.isValid(argRequest.get("abanumber"))) {
                decline(argReply, 1, "routing number not valid");
                return;
            }
        }
        else if ((account == null) || !luhn(account)) {
            decline(argReply, 36, "account number not valid");
            return;
        }
        if (!check && "TOKEN_REQUEST".equals(argType)) {
            argReply.put("actionCode", "0");
            argReply.put("responseCode", "00");
            argReply.put("approvalCode", argRequest.get("authcode"));
            argReply.put("processorToken", tokenOf(account));
            argReply.put("expiredDate", argRequest.get("expireddate"));
            return;
        }
        boolean debit = "DEBIT_CARD".equals(argRequest.get("tenderid"));
        if (debit && "TENDER".equals(argType) && (argRequest.get("encryptedpin") == null)) {
            decline(argReply, 1, "PIN required");
            return;
        }
        if (!forced && !argType.startsWith("VOID") && (total.compareTo(limit_) > 0)) {
            decline(argReply, 1, "amount over the limit of " + limit_);
            return;
        }
        String approvalCode = (forced && (argRequest.get("authcode") != null)) ? argRequest.get("authcode")
            : String.format("%06d", ++approvals_);
        if (argType.startsWith("VOID") || argType.startsWith("CAPTURE_VOID")) {
            if (batch_.remove(argRequest.get("authcode")) == null) {
                decline(argReply, 1, "no authorization " + argRequest.get("authcode") + " in the open batch");
                return;
            }
        }
        else {
            String kind = (check ? "CHECK" : debit ? "DEBIT" : "CREDIT") + (argType.contains("REFUND") ? "_RETURN" : "_SALE");
            batch_.put(approvalCode, new BatchEntry(kind, total));
        }
        argReply.put("actionCode", "0");
        argReply.put("approvalCode", approvalCode);
        argReply.put("responseCode", "00");
        argReply.put("approvalFlag", "Y");
        argReply.put("totalAuthorizationAmount", amount.toPlainString());
        argReply.put("traceNumber", String.valueOf(sequence_));
        argReply.put("transactionReferenceData", "XP" + String.format("%08d", sequence_));
        argReply.put("bankReferenceNumber", "BR" + approvalCode);
        argReply.put("merchantID", "XPAY" + argRequest.getOrDefault("storeid", ""));
        if (!check) {
            argReply.put("processorToken", tokenOf(account));
            argReply.put("expiredDate", argRequest.get("expireddate"));
            argReply.put("cardType", brand(account));
        }
    }

    /** An accounts-receivable payment is taken back if its account passes the Luhn check and its amount is within the limit. */
    private void voidArPayment(Map<String, String> argRequest, Map<String, String> argReply) {
        String account = argRequest.get("accountnumber");
        if ((account == null) || !luhn(account)) {
            decline(argReply, 36, "account not known");
            return;
        }
        BigDecimal amount = money(argRequest.get("amount"));
        if (amount.compareTo(limit_) > 0) {
            decline(argReply, 1, "amount over the limit of " + limit_);
            return;
        }
        argReply.put("actionCode", "0");
        argReply.put("approvalCode", String.format("%06d", ++approvals_));
        argReply.put("responseCode", "00");
        argReply.put("approvalFlag", "Y");
        argReply.put("totalAuthorizationAmount", amount.toPlainString());
        argReply.put("traceNumber", String.valueOf(sequence_));
    }

    private void binLookup(String argBin, Map<String, String> argReply) {
        String brand = brand(argBin);
        if ((argBin.length() < 6) || !argBin.matches("\\d+") || "UNKNOWN".equals(brand)) {
            decline(argReply, 36, "unknown BIN");
            return;
        }
        long bin = Long.parseLong(argBin.substring(0, 6));
        boolean debit = debitBins_.stream().anyMatch(r -> (bin >= r[0]) && (bin <= r[1]));
        boolean corporate = "AMEX".equals(brand);
        argReply.put("actionCode", "0");
        argReply.put("responseCode", "00");
        argReply.put("cardType", brand);
        argReply.put("paymentRecommendation", debit ? "DEBIT" : corporate ? "CORPORATE,CREDIT" : "CREDIT");
        argReply.put("isDebit", debit ? "Y" : "N");
        argReply.put("isCredit", debit ? "N" : "Y");
        argReply.put("isCorporate", corporate ? "Y" : "N");
    }

    private void closeBatch(Map<String, String> argRequest, Map<String, String> argReply) {
        Map<String, int[]> counts = new HashMap<>();
        Map<String, BigDecimal> sums = new HashMap<>();
        BigDecimal balance = BigDecimal.ZERO.setScale(2);
        for (BatchEntry e : batch_.values()) {
            counts.computeIfAbsent(e.kind_, k -> new int[1])[0]++;
            sums.merge(e.kind_, e.amount_, BigDecimal::add);
            balance = e.kind_.endsWith("_RETURN") ? balance.subtract(e.amount_) : balance.add(e.amount_);
        }
        boolean balanced = String.valueOf(batch_.size()).equals(argRequest.get("instoresettlementnumberoftransactions"))
            && (balance.compareTo(money(argRequest.get("instoresettlementnetsettlementamount")).abs()) == 0);
        argReply.put("actionCode", "0");
        argReply.put("approvalCode", String.valueOf(++batchNumber_));
        argReply.put("responseCode", balanced ? "BALANCED" : "OUT_OF_BALANCE");
        argReply.put("approvalFlag", "Y");
        argReply.put("settlementBatchCount", String.valueOf(batch_.size()));
        argReply.put("settlementBatchBalance", balance.toPlainString());
        argReply.put("batchCount", String.valueOf(batch_.size()));
        argReply.put("batchBalance", balance.toPlainString());
        String[][] totals = {{"CREDIT_SALE", "settlementTotalCreditTrans", "settlementTotalCreditAmount"},
            {"CREDIT_RETURN", "settlementTotalCreditReturnTrans", "settlementTotalCreditReturnAmt"},
            {"DEBIT_SALE", "settlementTotalDebitEbtPurchaseTrans", "settlementTotalDebitEbtPurchaseAmount"},
            {"DEBIT_RETURN", "settlementTotalDebitEbtReturnTrans", "settlementTotalDebitEbtReturnAmount"}};
        for (String[] t : totals) {
            argReply.put(t[1], String.valueOf(counts.getOrDefault(t[0], new int[1])[0]));
            argReply.put(t[2], sums.getOrDefault(t[0], BigDecimal.ZERO.setScale(2)).toPlainString());
        }
        batch_.clear();
    }

    private static void decline(Map<String, String> argReply, int argActionCode, String argText) {
        argReply.put("actionCode", String.valueOf(argActionCode));
        argReply.put("responseCode", (argActionCode == 1) ? "05" : "14");
        argReply.put("approvalFlag", "N");
        argReply.put("responseText", argText);
    }

    private String tokenOf(String argAccount) {
        return tokens_.computeIfAbsent(argAccount, a -> {
            String token = "9" + String.format("%011d", ++tokenCount_) + a.substring(Math.max(0, a.length() - 4));
            accountsByToken_.put(token, a);
            return token;
        });
    }

    private static String brand(String argAccount) {
        if (argAccount.startsWith("4")) {
            return "VISA";
        }
        if (argAccount.matches("5[1-5].*|2[2-7].*")) {
            return "MASTERCARD";
        }
        if (argAccount.matches("3[47].*")) {
            return "AMEX";
        }
        return argAccount.matches("6011.*|65.*") ? "DISCOVER" : "UNKNOWN";
    }

    static boolean luhn(String argNumber) {
        return argNumber.matches("\\d{12,19}") && LuhnCheckDigit.LUHN_CHECK_DIGIT.isValid(argNumber);
    }

    private static BigDecimal money(String argAmount) {
        return ((argAmount == null) || argAmount.isEmpty()) ? BigDecimal.ZERO.setScale(2) : new BigDecimal(argAmount.trim());
    }

    private static Element payload(byte[] argBody) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element envelope = dbf.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(argBody)).getDocumentElement();
        Element body = firstChild(envelope, "Body");
        Element payload = (body == null) ? null : firstChild(body, null);
        if (payload == null) {
            throw new IllegalArgumentException("no message in the soap Body");
        }
        return payload;
    }

    /** @return the message's fields by lower-case name, empty ones left out */
    private static Map<String, String> fields(Element argPayload) {
        Map<String, String> fields = new HashMap<>();
        for (Node n = argPayload.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n instanceof Element) && !n.getTextContent().trim().isEmpty()) {
                fields.put(n.getLocalName().toLowerCase(), n.getTextContent().trim());
            }
        }
        return fields;
    }

    private static Element firstChild(Element argParent, String argLocalName) {
        for (Node n = argParent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n instanceof Element) && ((argLocalName == null) || argLocalName.equals(n.getLocalName()))) {
                return (Element)n;
            }
        }
        return null;
    }

    private static String escape(String argText) {
        return (argText == null) ? "" : argText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** One authorization of the open batch. */
    private static final class BatchEntry {
        private final String kind_;
        private final BigDecimal amount_;

        BatchEntry(String argKind, BigDecimal argAmount) {
            kind_ = argKind;
            amount_ = argAmount;
        }
    }
}
