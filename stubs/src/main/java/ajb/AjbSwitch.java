package ajb;
// Stand-in for the AJB payment switch and the hosts behind it (card, check and private-label credit processors):
// a TCP server on 127.0.0.1 that computes each reply from the request; start it with: AjbSwitch <port> [limit].

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.validator.routines.checkdigit.ABANumberCheckDigit;
import org.apache.commons.validator.routines.checkdigit.CheckDigitException;
import org.apache.commons.validator.routines.checkdigit.LuhnCheckDigit;

/**
 * The AJB switch. A connection may start with the node id frame (0xFD and the node id, 15 bytes); a message is a
 * 4-digit ASCII length and the payload, or the payload between STX and ETX; the reply is framed as the request was.
 * Fields are comma separated and numbered from 1; the reply is the request's fields with field 1 raised by one, the
 * action code in 4, the auth code in 37, the text in 38, the trace number in 48, the approved amount (cents) in 16
 * and 52, the ISO code in 53 and "1" in 55 when the switch wants the "901" acknowledgement (on the same connection or on a
 * new one). The rules:
 * <ul>
 * <li>100 (card, check, private label): a reversal (field 21 "*RevStan" and the trace number, or no number for a reply
 * that was lost) or a void (10 "Cancel", by account and amount) is approved for a transaction the switch approved,
 * else declined; an amount ending in 99 cents is taken but gets no reply at all, as if the bank's answer were lost.
 * <li>Credit and debit: the account (13, or the track 2 data in 15) must pass the Luhn check, the expiry (14, MMYY)
 * must not have passed, a debit needs a PIN block (85); a sale above the limit is referred to the call centre
 * (credit, action 2) or declined (debit, action 1); else approved with an auth code and trace number from counters.
 * <li>Check: the routing number (keyed in 13, or T..A..C MICR in 15) must pass the ABA check digit, a check number
 * (14) approved once before is declined as a duplicate, an issuing state (28) must be a 2-letter code, an amount
 * above half the limit is referred (action 2).
 * <li>Private label (21 "PrivateLabel"): a Luhn-valid account is known from its first use, with the limit as credit
 * line; a sale above half the credit line is held for review (action 8) and decided when it comes again (the same
 * account and amount: a retry or status request); an approval is for at most the open-to-buy.
 * <li>210 credit application: an SSN (17) with an account already is a duplicate (10 = 6); no annual income (25) is
 * referred to the credit centre (2), an income below 10000 is declined (1), below 20000 pending (4, the pending id
 * in 25), else approved (0) with a new account (20) and a credit line of a tenth of the income, at most 5000 (21,
 * dollars, or cents for a node id (54) starting with "ADS"); a status request (210 with the pending id in 16), or
 * the application again (the same SSN), approves a pending application.
 * <li>220 account lookup, and 100 "AcctLookup": the account by number (13) or SSN (12), or action 2 (not found).
 * <li>600 Canadian application: the fixed-width buffer in 10; a monthly income of 1500 or more approves ("A"),
 * less declines ("D"), an SSN that is not 9 digits is an error ("E").
 * </ul>
 */
public final class AjbSwitch implements Closeable {

    private static final int STX = 0x02;
    private static final int ETX = 0x03;
    private static final int NODE_ID_FRAME = 0xFD;
    private static final int FIELD_COUNT = 90;
    private static final long DEFAULT_LIMIT = 100000;

    private final ServerSocket server_;
    private final long limit_;
    private final PrintStream log_;
    private int authCounter_ = 100000;
    private int traceCounter_ = 500000;
    private int accountCounter_ = 0;
    private int pendingCounter_ = 0;
    private final Map<String, Account> accounts_ = new HashMap<>();
    private final Map<String, Account> accountsBySsn_ = new HashMap<>();
    private final Set<String> checks_ = new HashSet<>();
    private final Set<String> reviewed_ = new HashSet<>();
    private final Map<String, String[]> pendingApplications_ = new HashMap<>();
    private final List<String> acknowledged_ = new ArrayList<>();
    private final Map<String, String> approved_ = new HashMap<>();
    private final Set<String> lost_ = new HashSet<>();

    private AjbSwitch(int argPort, long argLimit, PrintStream argLog) throws IOException {
        server_ = new ServerSocket(argPort, 50, InetAddress.getLoopbackAddress());
        limit_ = argLimit;
        log_ = argLog;
        Thread t = new Thread(this::serve, "AJB-switch-" + argPort);
        t.setDaemon(true);
        t.start();
    }

    /** Starts the switch: AjbSwitch &lt;port&gt; [limit in dollars, default 1000.00]. */
    public static void main(String[] argArgs) throws Exception {
        long limit = (argArgs.length > 1) ? new BigDecimal(argArgs[1]).movePointRight(2).longValueExact() : DEFAULT_LIMIT;
        start(Integer.parseInt(argArgs[0]), limit, System.out);
        System.out.println("AJB switch stand-in on 127.0.0.1:" + argArgs[0] + ", limit " + limit + " cents");
        Thread.currentThread().join();
    }

    /**
     * @param argPort the port on 127.0.0.1
     * @param argLimitCents the limit of the rules, in cents
     * @param argLog where each request and reply is written, or <code>null</code>
     * @return the running switch
     */
    public static AjbSwitch start(int argPort, long argLimitCents, PrintStream argLog) throws IOException {
        return new AjbSwitch(argPort, argLimitCents, argLog);
    }

    @Override
    public void close() throws IOException {
        server_.close();
    }

    /** @return the trace numbers whose approval was acknowledged with a "901" */
    public synchronized List<String> getAcknowledged() {
        return new ArrayList<>(acknowledged_);
    }

    private void serve() {
        while (!server_.isClosed()) {
            try {
                Socket s = server_.accept();
                Thread t = new Thread(() -> converse(s), "AJB-switch-connection");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException ex) {
                if (!server_.isClosed()) {
                    log("accept failed: " + ex);
                }
            }
        }
    }

    /** Reads the node id frame, if any, and one message; sends the reply and reads the acknowledgement it asks for. */
    private void converse(Socket argSocket) {
        try (Socket s = argSocket) {
            s.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            int first = in.read();
            if (first == NODE_ID_FRAME) {
                byte[] node = new byte[14];
                in.readFully(node);
                log("node id " + new String(node, StandardCharsets.US_ASCII).trim());
                first = in.read();
            }
            if (first < 0) {
                return;
            }
            boolean stx = (first == STX);
            log(stx ? "framed by STX/ETX" : "framed by length");
            String reply = answer(readMessage(in, first));
            if (reply == null) {
                return;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.US_ASCII);
            OutputStream out = s.getOutputStream();
            if (stx) {
                out.write(STX);
                out.write(bytes);
                out.write(ETX);
            }
            else {
                out.write(String.format("%04d", bytes.length).getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
            }
            out.flush();
            if (reply.split(",", -1).length >= 55 && "1".equals(reply.split(",", -1)[54])) {
                s.setSoTimeout(3000);
                first = in.read();
                if (first >= 0) {
                    answer(readMessage(in, first));
                }
            }
        }
        catch (SocketTimeoutException ex) {
            log("no acknowledgement came");
        }
        catch (IOException | RuntimeException ex) {
            log("connection ended: " + ex);
        }
    }

    /** @return a message framed by STX/ETX (the STX already read) or by its length (the first digit already read) */
    private static String readMessage(DataInputStream argIn, int argFirst) throws IOException {
        if (argFirst == STX) {
            StringBuilder sb = new StringBuilder();
            for (int b = argIn.read(); b != ETX; b = argIn.read()) {
                if (b < 0) {
                    throw new IOException("end of stream before ETX");
                }
                sb.append((char)b);
            }
            return sb.toString();
        }
        byte[] length = new byte[4];
        length[0] = (byte)argFirst;
        argIn.readFully(length, 1, 3);
        byte[] payload = new byte[Integer.parseInt(new String(length, StandardCharsets.US_ASCII))];
        argIn.readFully(payload);
        return new String(payload, StandardCharsets.US_ASCII);
    }

    /** @return the reply to one message, or <code>null</code> for none */
    synchronized String answer(String argMessage) {
        log("request " + argMessage);
        String[] f = fields(argMessage);
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].trim();
        }
        String reply;
        switch (f[0]) {
            case "901":
                acknowledged_.add(get(f, 48));
                log("acknowledged trace " + get(f, 48));
                return null;
            case "100":
                reply = message100(f);
                break;
            case "210":
                reply = application(f);
                break;
            case "220":
                reply = lookup(f);
                break;
            case "600":
                reply = caApplication(f);
                break;
            default:
                reply = reply(f, 6, "FORMAT ERROR", "30");
                break;
        }
        log((reply == null) ? "no reply" : "reply " + reply);
        return reply;
    }

    private String message100(String[] argF) {
        long amount = number(get(argF, 16));
        String tranType = get(argF, 10);
        if ("AcctLookup".equals(tranType)) {
            return caLookup(argF);
        }
        String key = account(argF) + "/" + amount;
        if (get(argF, 21).startsWith("*RevStan")) {
            String trace = get(argF, 21).substring("*RevStan".length()).trim();
            boolean known = trace.isEmpty() ? (lost_.remove(key) || approved_.values().remove(key))
                : (approved_.remove(trace) != null);
            return known ? reply(argF, 0, "REVERSED", "00") : reply(argF, 1, "NO ORIGINAL", "12");
        }
        if (amount % 100 == 99) {
            lost_.add(key);
            return null;
        }
        if ("Cancel".equals(tranType)) {
            return approved_.values().remove(key) ? reply(argF, 0, "VOIDED", "00") : reply(argF, 1, "NO ORIGINAL", "12");
        }
        if ("Check".equals(get(argF, 6))) {
            return check(argF, amount);
        }
        String account = account(argF);
        if (!luhn(account)) {
            return reply(argF, 1, "INVALID ACCOUNT", "14");
        }
        if ("PrivateLabel".equals(get(argF, 21))) {
            return privateLabel(argF, account, amount, tranType);
        }
        if (expired(get(argF, 14))) {
            return reply(argF, 1, "EXPIRED CARD", "54");
        }
        boolean debit = "Debit".equals(get(argF, 6));
        if (debit && !get(argF, 85).split("\u001c")[0].matches("[0-9A-Fa-f]{16}")) {
            return reply(argF, 1, "PIN REQUIRED", "55");
        }
        if ("Sale".equals(tranType) && (amount > limit_)) {
            return debit ? reply(argF, 1, "INSUFFICIENT FUNDS", "51") : reply(argF, 2, "CALL CENTER", "01");
        }
        return approve(argF, amount);
    }

    private String check(String[] argF, long argAmount) {
        String micr = get(argF, 13).isEmpty() ? get(argF, 15) : get(argF, 13);
        String routing = micr.replaceAll("^T?(\\d{9}).*$", "$1");
        if (!ABANumberCheckDigit.ABAN_CHECK_DIGIT.isValid(routing)) {
            return reply(argF, 1, "INVALID MICR", "14");
        }
        if (!get(argF, 28).isEmpty() && !get(argF, 28).matches("[A-Z]{2}")) {
            return reply(argF, 6, "INVALID ID STATE", "30");
        }
        String check = routing + ":" + micr.replaceAll("^T?\\d{9}A?", "").replaceAll("C.*$", "").trim() + "#"
            + get(argF, 14);
        if (checks_.contains(check)) {
            return reply(argF, 1, "DUPLICATE CHECK", "05");
        }
        if (argAmount > limit_ / 2) {
            return reply(argF, 2, "CALL CENTER", "01");
        }
        checks_.add(check);
        return approve(argF, argAmount);
    }

    private String privateLabel(String[] argF, String argAccount, long argAmount, String argTranType) {
        Account a = accounts_.computeIfAbsent(argAccount, k -> new Account(k, limit_));
        if ("Refund".equals(argTranType)) {
            a.balance_ -= argAmount;
            return approve(argF, argAmount);
        }
        String sale = argAccount + "/" + argAmount;
        if ((argAmount > a.creditLine_ / 2) && reviewed_.add(sale)) {
            return reply(argF, 8, "PENDING REVIEW", "");
        }
        reviewed_.remove(sale);
        long approved = Math.min(argAmount, a.creditLine_ - a.balance_);
        if (approved <= 0) {
            return reply(argF, 1, "OVER LIMIT", "51");
        }
        a.balance_ += approved;
        return approve(argF, approved);
    }

    /**
     * An application, or a status request (no name in 13): a pending application (by its id in 16, or the SSN in 17)
     * is decided now; a new one is judged by the SSN and the income.
     */
    private String application(String[] argF) {
        String ssn = get(argF, 17).replaceAll("\\D", "");
        String id = get(argF, 16);
        for (Map.Entry<String, String[]> e : pendingApplications_.entrySet()) {
            id = ssn.equals(get(e.getValue(), 17).replaceAll("\\D", "")) ? e.getKey() : id;
        }
        String[] pending = pendingApplications_.remove(id);
        if (pending != null) {
            return applicationReply(pending, 0, open(pending, ssn, number(get(pending, 25))), "APPROVED");
        }
        if (get(argF, 13).isEmpty()) {
            return applicationReply(argF, 5, null, "UNKNOWN APPLICATION");
        }
        if (!ssn.matches("\\d{9}")) {
            return applicationReply(argF, 5, null, "INVALID SSN");
        }
        Account existing = accountsBySsn_.get(ssn);
        if (existing != null) {
            return applicationReply(argF, 6, existing, "DUPLICATE");
        }
        long income = number(get(argF, 25));
        if (income == 0) {
            return applicationReply(argF, 2, null, "CALL CREDIT CENTER");
        }
        if (income < 10000) {
            return applicationReply(argF, 1, null, "DECLINED");
        }
        if (income < 20000) {
            id = String.format("P%06d", ++pendingCounter_);
            pendingApplications_.put(id, argF);
            String[] r = fields(applicationReply(argF, 4, null, "PENDING"));
            r[24] = id;
            return String.join(",", r);
        }
        return applicationReply(argF, 0, open(argF, ssn, income), "APPROVED");
    }

    private Account open(String[] argF, String argSsn, long argIncome) {
        String number = "603500" + String.format("%09d", ++accountCounter_);
        try {
            number += LuhnCheckDigit.LUHN_CHECK_DIGIT.calculate(number);
        }
        catch (CheckDigitException ex) {
            throw new IllegalStateException(ex);
        }
        Account a = new Account(number, Math.min(argIncome / 10, 5000) * 100);
        a.ssn_ = argSsn;
        a.first_ = get(argF, 13);
        a.middle_ = get(argF, 14);
        a.last_ = get(argF, 15);
        a.postal_ = get(argF, 18);
        a.phone_ = get(argF, 20).replaceAll("\\D", "");
        a.address_ = get(argF, 32);
        a.city_ = get(argF, 35);
        a.state_ = get(argF, 36);
        accounts_.put(number, a);
        accountsBySsn_.put(argSsn, a);
        return a;
    }

    /**
     * The reply to an application or status request: the request's header fields (1-9, 46, 54), the action code in 4
     * and 10, the text in 38; the account in 20 and its credit line in 21.
     */
    private String applicationReply(String[] argF, int argCode, Account argAccount, String argText) {
        String[] r = new String[FIELD_COUNT];
        Arrays.fill(r, "");
        for (int n : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 46, 54}) {
            r[n - 1] = get(argF, n);
        }
        r = fields(reply(r, argCode, argText, ""));
        r[9] = String.valueOf(argCode);
        if (argAccount != null) {
            r[19] = argAccount.number_;
            r[20] = get(argF, 54).startsWith("ADS") ? String.valueOf(argAccount.creditLine_)
                : BigDecimal.valueOf(argAccount.creditLine_, 2).toPlainString();
        }
        return String.join(",", trim(r));
    }

    private String lookup(String[] argF) {
        Account a = find(argF);
        if (a == null) {
            return reply(argF, 2, "ACCOUNT NOT FOUND", "");
        }
        String[] r = fields(reply(argF, 0, "ACCOUNT FOUND", ""));
        String[] values = {a.ssn_, a.number_, a.postal_, null, null, a.first_, a.middle_, a.last_, null, a.address_,
            null, a.city_, a.state_, null, a.phone_, null, null, null, String.valueOf(a.creditLine_ - a.balance_),
            String.valueOf(a.balance_), String.valueOf(a.creditLine_), null, String.valueOf(a.balance_ / 10),
            (a.balance_ > 0) ? LocalDate.now().plusDays(25).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) : ""};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                r[11 + i] = values[i];
            }
        }
        r[53] = "";
        return String.join(",", trim(r));
    }

    private String caLookup(String[] argF) {
        Account a = find(argF);
        if (a == null) {
            return reply(argF, 2, "ACCOUNT NOT FOUND", "");
        }
        String[] r = fields(reply(argF, 0, "ACCOUNT FOUND", "00"));
        r[12] = a.number_;
        r[15] = String.valueOf(a.balance_);
        r[51] = String.valueOf(a.creditLine_ - a.balance_);
        return String.join(",", trim(r));
    }

    /**
     * The buffer in field 10: last name [23,38), first name [38,48), SSN [137,146), monthly income [363,372),
     * microfilm number [866,873), store [973,978). The reply's field 10: microfilm number, store, the code, the
     * account (19, zero padded) and the credit line in dollars (5).
     */
    private String caApplication(String[] argF) {
        String buffer = String.format("%-987s", get(argF, 10));
        String ssn = buffer.substring(137, 146).trim();
        long monthly = number(buffer.substring(363, 372).trim());
        String code = "E";
        Account a = null;
        if (ssn.matches("\\d{9}")) {
            code = (monthly < 1500) ? "D" : "A";
        }
        if ("A".equals(code)) {
            String[] app = new String[FIELD_COUNT];
            Arrays.fill(app, "");
            app[12] = buffer.substring(38, 48).trim();
            app[14] = buffer.substring(23, 38).trim();
            a = open(app, ssn, monthly * 12);
        }
        String[] r = fields(reply(argF, "A".equals(code) ? 0 : 1, "", ""));
        r[9] = buffer.substring(866, 873) + buffer.substring(973, 978) + code
            + String.format("%19s", (a == null) ? "" : a.number_).replace(' ', '0')
            + ((a == null) ? "     " : String.format("%05d", a.creditLine_ / 100));
        return String.join(",", trim(r));
    }

    private Account find(String[] argF) {
        Account a = accounts_.get(get(argF, 13));
        return (a != null) ? a : accountsBySsn_.get(get(argF, 12).replaceAll("\\D", ""));
    }

    /** An approval: auth code and trace number from the counters, the amount approved, and an acknowledgement asked for. */
    private String approve(String[] argF, long argAmount) {
        String[] r = fields(reply(argF, 0, "APPROVED", "00"));
        r[36] = String.valueOf(++authCounter_);
        r[15] = String.valueOf(argAmount);
        r[47] = String.valueOf(++traceCounter_);
        approved_.put(r[47], account(argF) + "/" + argAmount);
        r[51] = String.valueOf(argAmount);
        r[54] = "1";
        return String.join(",", trim(r));
    }

    /** The request's fields with field 1 raised by one, the action code, text and ISO code; PIN block and CVV dropped. */
    private static String reply(String[] argF, int argAction, String argText, String argIso) {
        String[] r = argF.clone();
        r[0] = r[0].matches("\\d+") ? String.valueOf(Integer.parseInt(r[0]) + 1) : r[0];
        r[3] = String.valueOf(argAction);
        r[20] = r[20].startsWith("*CVV") ? "" : r[20];
        r[37] = argText;
        r[52] = argIso;
        r[84] = "";
        return String.join(",", trim(r));
    }

    private static String[] fields(String argMessage) {
        String[] f = Arrays.copyOf(argMessage.split(",", -1), Math.max(FIELD_COUNT, argMessage.split(",", -1).length));
        for (int i = 0; i < f.length; i++) {
            f[i] = (f[i] == null) ? "" : f[i];
        }
        return f;
    }

    private static String[] trim(String[] argFields) {
        int n = argFields.length;
        while ((n > 1) && ((argFields[n - 1] == null) || argFields[n - 1].isEmpty())) {
            n--;
        }
        String[] r = Arrays.copyOf(argFields, n);
        for (int i = 0; i < n; i++) {
            r[i] = (r[i] == null) ? "" : r[i];
        }
        return r;
    }

    private static String get(String[] argF, int argNumber) {
        return (argNumber <= argF.length) ? argF[argNumber - 1] : "";
    }

    private static String account(String[] argF) {
        String account = get(argF, 13);
        return account.isEmpty() ? get(argF, 15).replaceAll("^;", "").replaceAll("[=^].*$", "") : account;
    }

    /** @return the digits of the value as a number (cents, or whole dollars), 0 if it has none */
    private static long number(String argValue) {
        String digits = argValue.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static boolean expired(String argMmyy) {
        return argMmyy.matches("\\d{4}") && YearMonth.now().isAfter(YearMonth.of(2000 + Integer.parseInt(argMmyy.substring(2)),
            Math.max(1, Math.min(12, Integer.parseInt(argMmyy.substring(0, 2))))));
    }

    static boolean luhn(String argNumber) {
        return (argNumber != null) && argNumber.matches("\\d{12,19}") && LuhnCheckDigit.LUHN_CHECK_DIGIT.isValid(argNumber);
    }

    private void log(String argText) {
        if (log_ != null) {
            log_.println("[ajb switch] " + argText);
        }
    }

    /** A private-label account the switch knows. */
    private static final class Account {
        private final String number_;
        private final long creditLine_;
        private long balance_;
        private String ssn_ = "";
        private String first_ = "";
        private String middle_ = "";
        private String last_ = "";
        private String postal_ = "";
        private String phone_ = "";
        private String address_ = "";
        private String city_ = "";
        private String state_ = "";

        Account(String argNumber, long argCreditLine) {
            number_ = argNumber;
            creditLine_ = argCreditLine;
        }
    }
}
