package manito.eft.server;
// Stand-in for the EFTLink server (the payment middleware that drives the PIN pad and talks to the acquirers), on
// 127.0.0.1; it speaks the plain format of manito.eft.opi.messages.OPIWire with the client library stand-in.

import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.validator.routines.checkdigit.CheckDigitException;
import org.apache.commons.validator.routines.checkdigit.LuhnCheckDigit;

import manito.eft.interfaces.AttributedText;
import manito.eft.interfaces.DeviceRequest;
import manito.eft.interfaces.DeviceResponse;
import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSOriginalTransaction;
import manito.eft.interfaces.EPSPayByLink;
import manito.eft.interfaces.EPSProduct;
import manito.eft.interfaces.EPSRequest;
import manito.eft.interfaces.EPSResult;
import manito.eft.interfaces.EPSTender;
import manito.eft.interfaces.EPSWallet;
import manito.eft.opi.messages.OPIWire;

/**
 * Usage: EftLinkServer [channel-0 port (10100)] [channel-1 port of the POS (channel-0 port + 1)] [limit (500.00)]
 * <p>
 * Takes card service requests on channel 0. While it works on one it connects back to the POS that sent it (its
 * channel 1) with device requests: a display message, the card number on the keyboard and the expiry date on the
 * keypad when the request brings no card, a menu, a yes/no question (with a signature to check above 50.00) and
 * the merchant copy to print. The result is computed from what it got: a card is approved when its number passes
 * the Luhn check, its expiry date has not passed and the amount is within the limit; gift cards it has issued keep
 * their balance; codes come from counters. A void names the reference of a transaction the server approved and
 * takes it back (a gift card gets its balance back). A card paid for a customer (a customer id with the request) is
 * kept in the vault: its vault token pays again. Administrative service requests: 1 the administration menu (a
 * totals report or the last receipt again, printed at the POS), 3 log on and 4 log off (no device requests). Sale
 * state notifications are shown on the PIN pad's display (kept per workstation, see {@link #getDisplays}); they get
 * no reply. Error codes: 0 approved, 3 declined, 4 card not valid or not known, 5 gift card not usable (no balance,
 * already active, spent), 6 cancelled at the POS, 7 original transaction not known or voided already, 9 request not
 * supported.
 */
public final class EftLinkServer {

    public static final int DECLINED = 3;
    public static final int CARD_NOT_VALID = 4;
    public static final int GIFT_CARD_NOT_USABLE = 5;
    public static final int CANCELLED = 6;
    public static final int ORIGINAL_NOT_KNOWN = 7;
    public static final int NOT_SUPPORTED = 9;
    public static final int SERVICE_ADMINISTRATION = 1;
    public static final int SERVICE_LOG_ON = 3;
    public static final int SERVICE_LOG_OFF = 4;

    private static final BigDecimal SIGNATURE_LIMIT = new BigDecimal("50.00");
    private static final DateTimeFormatter MMYY = DateTimeFormatter.ofPattern("MMyy");

    private final ServerSocket serverSocket_;
    private final int channel1Port_;
    private final BigDecimal limit_;
    private final boolean verbose_;
    private final AtomicInteger counter_ = new AtomicInteger();
    private final Map<String, BigDecimal> giftCards_ = new ConcurrentHashMap<>();
    private final Map<String, String[]> tokens_ = new ConcurrentHashMap<>();
    private final Map<String, Transaction> inProgress_ = new ConcurrentHashMap<>();
    private final Map<String, Approved> approved_ = new ConcurrentHashMap<>();
    private final Map<String, List<String>> displays_ = new ConcurrentHashMap<>();
    private volatile List<String> lastReceipt_ = new ArrayList<>();
    private final Thread acceptor_;

    private EftLinkServer(int argPort, int argChannel1Port, BigDecimal argLimit, boolean argVerbose) throws IOException {
        serverSocket_ = new ServerSocket();
        serverSocket_.setReuseAddress(true);
        serverSocket_.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), argPort));
        channel1Port_ = argChannel1Port;
        limit_ = argLimit;
        verbose_ = argVerbose;
        acceptor_ = new Thread(this::acceptAll, "EftLinkServer-" + getPort());
        acceptor_.setDaemon(!argVerbose);
        acceptor_.start();
    }

    public static void main(String[] argArgs) throws IOException {
        int port = (argArgs.length > 0) ? Integer.parseInt(argArgs[0]) : 10100;
        int channel1Port = (argArgs.length > 1) ? Integer.parseInt(argArgs[1]) : port + 1;
        BigDecimal limit = new BigDecimal((argArgs.length > 2) ? argArgs[2] : "500.00");
        new EftLinkServer(port, channel1Port, limit, true);
        System.out.println("EFTLink server stand-in on 127.0.0.1:" + port + ", device requests to channel 1 port "
            + channel1Port + ", limit " + limit);
    }

    /** Starts a server in this process (port 0: any free port). */
    public static EftLinkServer start(int argPort, int argChannel1Port, BigDecimal argLimit) throws IOException {
        return new EftLinkServer(argPort, argChannel1Port, argLimit, false);
    }

    public int getPort() {
        return serverSocket_.getLocalPort();
    }

    /** @return what the PIN pad of the workstation displayed for the sale state notifications, oldest first */
    public List<String> getDisplays(String argWorkstation) {
        return displays_.getOrDefault(argWorkstation, new ArrayList<>());
    }

    /** Stops listening; the port is free when this returns. */
    public void stop() throws IOException, InterruptedException {
        serverSocket_.close();
        acceptor_.join();
    }

    private void acceptAll() {
        while (!serverSocket_.isClosed()) {
            try {
                Socket socket = serverSocket_.accept();
                Thread t = new Thread(() -> serve(socket), "EftLinkServer-request");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException ex) {
                log("stopped: " + ex.getMessage());
            }
        }
    }

    private void serve(Socket argSocket) {
        try (Socket socket = argSocket) {
            Map<String, String> message =
                OPIWire.read(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
            if (message == null) {
                return;
            }
            log("<- " + message);
            String workstation = message.get("workstation");
            if ("AbortRequest".equals(message.get("type"))) {
                Transaction tx = inProgress_.get(workstation);
                if (tx != null) {
                    tx.abort();
                }
                return;
            }
            if ("SaleStateNotification".equals(message.get("type"))) {
                display(workstation, message);
                return;
            }
            EPSResult result;
            boolean service = "ServiceRequest".equals(message.get("type"));
            if ("CardServiceRequest".equals(message.get("type")) || service) {
                Transaction tx = new Transaction(workstation, socket.getInetAddress(),
                    service ? new EPSRequest() : OPIWire.get(message, "request", EPSRequest.class));
                inProgress_.put(workstation, tx);
                try {
                    result = service ? tx.service(Integer.parseInt(message.get("serviceType"))) : tx.run();
                }
                finally {
                    inProgress_.remove(workstation, tx);
                    tx.close();
                }
            }
            else {
                result = fail(NOT_SUPPORTED);
            }
            Map<String, String> reply = new LinkedHashMap<>();
            reply.put("type", message.get("type").replace("Request", "Response"));
            OPIWire.put(reply, "result", result);
            log("-> " + reply);
            OPIWire.write(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), reply);
        }
        catch (IOException | RuntimeException ex) {
            log("request failed: " + ex);
        }
    }

    /** Shows a sale's state on the PIN pad: its start, its products, tenders and the amount due, its end. */
    private void display(String argWorkstation, Map<String, String> argMessage) {
        StringBuilder sb = new StringBuilder("sale ").append(argMessage.get("transactionSequence"));
        String state = argMessage.get("saleState");
        if ("1".equals(state) || "2".equals(state)) {
            sb.append("1".equals(state) ? " started" : " ended");
        }
        for (int i = 0; i < Integer.parseInt(argMessage.getOrDefault("products.n", "0")); i++) {
            EPSProduct product = OPIWire.get(argMessage, "products." + i, EPSProduct.class);
            sb.append(" | ").append(product.getDescription()).append(' ').append(product.getValue());
        }
        for (int i = 0; i < Integer.parseInt(argMessage.getOrDefault("tenders.n", "0")); i++) {
            EPSTender tender = OPIWire.get(argMessage, "tenders." + i, EPSTender.class);
            sb.append(" | paid ").append(tender.getDescription()).append(' ').append(tender.getValue());
        }
        if ("3".equals(state)) {
            sb.append(" | due ").append(argMessage.get("runningTotal"));
        }
        displays_.computeIfAbsent(argWorkstation, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(sb.toString());
        log("display " + argWorkstation + ": " + sb);
    }

    private void log(String argText) {
        if (verbose_) {
            System.out.println(argText);
        }
    }

    private String next(String argPrefix, int argDigits) {
        return argPrefix + String.format("%0" + argDigits + "d", counter_.incrementAndGet());
    }

    private static EPSResult fail(int argErrorCode) {
        EPSResult result = new EPSResult(false);
        result.setErrorCode(argErrorCode);
        return result;
    }

    static boolean isLuhnValid(String argNumber) {
        return (argNumber != null) && argNumber.matches("\\d{12,19}") && LuhnCheckDigit.LUHN_CHECK_DIGIT.isValid(argNumber);
    }

    private static String luhnComplete(String argNumber) {
        try {
            return argNumber + LuhnCheckDigit.LUHN_CHECK_DIGIT.calculate(argNumber);
        }
        catch (CheckDigitException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String mask(String argPan) {
        return argPan.substring(0, 6) + "*".repeat(argPan.length() - 10) + argPan.substring(argPan.length() - 4);
    }

    private static String hash(String argPan) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(argPan.getBytes(StandardCharsets.UTF_8)));
        }
        catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String brand(String argPan) {
        switch (argPan.charAt(0)) {
            case '3':
                return "AMEX";
            case '4':
                return "VISA";
            case '5':
                return "MASTERCARD";
            default:
                return "CARD";
        }
    }

    /** An approved transaction, by its reference: its amount; a gift card's change of balance. */
    private static final class Approved {
        private final BigDecimal tender_;
        private String pan_;
        private BigDecimal balanceChange_;
        private boolean activation_;
        private boolean voided_;

        Approved(BigDecimal argTender) {
            tender_ = argTender;
        }
    }

    /** The request was cancelled at the POS, or the POS could not be reached on channel 1. */
    private static final class CancelledException extends Exception {
        private static final long serialVersionUID = 1L;

        CancelledException(String argMessage) {
            super(argMessage);
        }
    }

    /** One card service request: works it out, asking the POS's devices on channel 1 on the way. */
    private final class Transaction {

        private final String workstation_;
        private final InetAddress pos_;
        private final EPSRequest request_;
        private final BigDecimal value_;
        private final List<String> receipt_ = new ArrayList<>();
        private volatile boolean aborted_;
        private volatile Socket channel1_;
        private BufferedReader in_;
        private Writer out_;

        Transaction(String argWorkstation, InetAddress argPos, EPSRequest argRequest) {
            workstation_ = argWorkstation;
            pos_ = argPos;
            request_ = argRequest;
            value_ = (argRequest.getValue() == null) ? BigDecimal.ZERO : argRequest.getValue();
        }

        EPSResult run() {
            try {
                boolean gift = request_.getActionQualifier() == EPSRequest.GIFT_CARD;
                switch (request_.getAction()) {
                    case EPSRequest.PAYMENT:
                        if (request_.getWallet() != null) {
                            return wallet();
                        }
                        if (request_.getPayByLink() != null) {
                            return payByLink();
                        }
                        return gift ? giftCard(BigDecimal.ONE.negate()) : card(false);
                    case EPSRequest.REFUND:
                        return gift ? giftCard(BigDecimal.ONE) : card(true);
                    case EPSRequest.GIFT_ACTIVATE:
                    case EPSRequest.GIFT_TOPUP:
                    case EPSRequest.BALANCE_ENQUIRY:
                        return giftCard(null);
                    case EPSRequest.TOP_UP:
                    case EPSRequest.BILL_PAYMENT:
                        return miscellaneous();
                    case EPSRequest.VOID:
                        return voidTransaction();
                    default:
                        return fail(NOT_SUPPORTED);
                }
            }
            catch (CancelledException ex) {
                log("cancelled: " + ex.getMessage());
                return fail(CANCELLED);
            }
        }

        /** An administrative service request: the administration menu, or a log on or off. */
        EPSResult service(int argServiceType) {
            if ((argServiceType == SERVICE_LOG_ON) || (argServiceType == SERVICE_LOG_OFF)) {
                return new EPSResult(true);
            }
            if (argServiceType != SERVICE_ADMINISTRATION) {
                return fail(NOT_SUPPORTED);
            }
            try {
                String choice = ask(menu("Administration", "Totals report", "Print the last receipt again")).getOperatorInput();
                List<String> lines = new ArrayList<>();
                if ("1".equals(choice)) {
                    lines.add("TOTALS REPORT");
                    lines.add("APPROVED " + approved_.values().stream().filter(a -> !a.voided_).count());
                    lines.add("AMOUNT " + approved_.values().stream().filter(a -> !a.voided_ && (a.tender_ != null))
                        .map(a -> a.tender_).reduce(BigDecimal.ZERO, BigDecimal::add));
                    lines.add("VOIDED " + approved_.values().stream().filter(a -> a.voided_).count());
                }
                else if ("2".equals(choice)) {
                    lines.add("COPY");
                    lines.addAll(lastReceipt_);
                }
                else {
                    return fail(CANCELLED);
                }
                DeviceRequest print = new DeviceRequest(30, "Printing the report");
                print.setAttributedText(lines.stream().map(AttributedText::new).toArray(AttributedText[]::new));
                ask(print);
                return new EPSResult(true);
            }
            catch (CancelledException ex) {
                log("cancelled: " + ex.getMessage());
                return fail(CANCELLED);
            }
        }

        /** A card payment or refund: the card of the request (a token the server issued) or one keyed in. */
        private EPSResult card(boolean argRefund) throws CancelledException {
            if (!request_.isCustomerNotPresent()) {
                ask(new DeviceRequest(1, "Amount " + value_ + " " + request_.getCurrency(), "Insert, swipe or tap the card"));
            }
            String[] card = knownCard(request_.getCard());
            if (card == null) {
                card = new String[] {keyed("Key the card number", 12, 19), keyed("Key the expiry date (MMYY)", 4, 4, 6)};
            }
            int category = Integer.parseInt(ask(menu("Select the account", "Credit", "Debit")).getOperatorInput());
            if (!isLuhnValid(card[0]) || !card[1].matches("\\d{4}")
                || YearMonth.parse(card[1], MMYY).isBefore(YearMonth.now())) {
                return fail(CARD_NOT_VALID);
            }
            if (!argRefund && (value_.compareTo(limit_) > 0)) {
                return fail(DECLINED);
            }
            if (argRefund) {
                DeviceRequest confirm = new DeviceRequest(3, "Refund " + value_ + " to the card ending " + card[0].substring(card[0].length() - 4) + "?");
                if (!"Y".equals(ask(confirm).getOperatorInput())) {
                    return fail(CANCELLED);
                }
            }
            else if (value_.compareTo(SIGNATURE_LIMIT) >= 0) {
                DeviceRequest signature = new DeviceRequest(3, "Check the customer's signature");
                signature.setSignature(new Point[] {new Point(10, 40), new Point(60, 12), new Point(110, 38)});
                if (!"Y".equals(ask(signature).getOperatorInput())) {
                    return fail(DECLINED);
                }
            }
            EPSResult result = approved(argRefund ? value_.negate() : value_, argRefund ? "REFUND" : "SALE");
            EPSCard resultCard = cardOf(card, brand(card[0]), 1);
            resultCard.setCategory(category);
            resultCard.setEntryMode((request_.getCard() == null) ? 1 : request_.getCard().getEntryMode());
            resultCard.setTransactionReference(result.getAcquirerTransactionReference());
            if ((request_.getCard() != null) && (request_.getCard().getCustomerId() != null)) {
                String vault = (request_.getCard().getVaultCardToken() != null) ? request_.getCard().getVaultCardToken() : next("VLT", 8);
                tokens_.put(vault, card);
                resultCard.setVaultCardToken(vault);
                resultCard.setCustomerId(request_.getCard().getCustomerId());
                resultCard.setCardAlias(resultCard.getName() + " ..." + card[0].substring(card[0].length() - 4));
            }
            result.setCard(resultCard);
            receipt_.add(0, resultCard.getName() + " " + resultCard.getPan());
            return printed(result);
        }

        /** A gift card: the argument is the sign of a payment (-1) or refund (+1), or null for the other actions. */
        private EPSResult giftCard(BigDecimal argSign) throws CancelledException {
            int action = request_.getAction();
            EPSCard requestCard = request_.getCard();
            String pan = ((requestCard == null) || (requestCard.getPan() == null)) ? null : requestCard.getPan();
            if ((pan == null) && (action == EPSRequest.GIFT_ACTIVATE)) {
                pan = luhnComplete(next("6299", 11));
            }
            else if (pan == null) {
                pan = keyed("Swipe or key the gift card number", 12, 19);
            }
            BigDecimal balance = giftCards_.get(pan);
            BigDecimal tender = value_;
            String kind;
            if (action == EPSRequest.GIFT_ACTIVATE) {
                if (balance != null) {
                    return fail(GIFT_CARD_NOT_USABLE);
                }
                balance = value_;
                kind = "GIFT CARD ISSUED";
            }
            else if (balance == null) {
                return fail(CARD_NOT_VALID);
            }
            else if (action == EPSRequest.BALANCE_ENQUIRY) {
                tender = null;
                kind = "GIFT CARD BALANCE";
            }
            else if ((action == EPSRequest.GIFT_TOPUP) || BigDecimal.ONE.equals(argSign)) {
                balance = balance.add(value_);
                tender = BigDecimal.ONE.equals(argSign) ? value_.negate() : value_;
                kind = "GIFT CARD LOADED";
            }
            else if (balance.signum() == 0) {
                return fail(GIFT_CARD_NOT_USABLE);
            }
            else {
                tender = value_.min(balance);
                balance = balance.subtract(tender);
                kind = "GIFT CARD PAYMENT";
            }
            BigDecimal change = balance.subtract(giftCards_.getOrDefault(pan, BigDecimal.ZERO));
            giftCards_.put(pan, balance);
            EPSResult result = approved(tender, kind);
            Approved record = approved_.get(result.getAcquirerTransactionReference());
            record.pan_ = pan;
            record.balanceChange_ = change;
            record.activation_ = action == EPSRequest.GIFT_ACTIVATE;
            EPSCard card = cardOf(new String[] {pan, YearMonth.now().plusYears(3).format(MMYY)}, "GIFT_CARD", 2);
            card.setPan(pan);
            card.setTransactionReference(result.getAcquirerTransactionReference());
            card.setEntryMode((requestCard == null) ? 1 : requestCard.getEntryMode());
            result.setCard(card);
            result.setBalance(new EPSTender("BALANCE", balance));
            receipt_.add("CARD " + pan);
            receipt_.add("BALANCE " + balance);
            return printed(result);
        }

        /** Takes back the transaction the request's original transaction names; a gift card gets its balance back. */
        private EPSResult voidTransaction() throws CancelledException {
            EPSOriginalTransaction original = request_.getOriginalTransaction();
            Approved tx = (original == null) ? null : approved_.get(String.valueOf(original.getAcquirerTransactionReference()));
            synchronized (approved_) {
                if ((tx == null) || tx.voided_) {
                    return fail(ORIGINAL_NOT_KNOWN);
                }
                if (tx.pan_ != null) {
                    BigDecimal balance = giftCards_.get(tx.pan_).subtract(tx.balanceChange_);
                    if (balance.signum() < 0) {
                        return fail(GIFT_CARD_NOT_USABLE);
                    }
                    giftCards_.put(tx.pan_, balance);
                }
                tx.voided_ = true;
            }
            EPSResult result = approved(value_, "VOID " + original.getAcquirerTransactionReference());
            if (tx.pan_ != null) {
                BigDecimal balance = tx.activation_ ? giftCards_.remove(tx.pan_) : giftCards_.get(tx.pan_);
                EPSCard card = cardOf(new String[] {tx.pan_, YearMonth.now().plusYears(3).format(MMYY)}, "GIFT_CARD", 2);
                card.setPan(tx.pan_);
                result.setCard(card);
                result.setBalance(new EPSTender("BALANCE", balance));
                receipt_.add("CARD " + tx.pan_);
                receipt_.add("BALANCE " + balance);
            }
            return printed(result);
        }

        /** A wallet payment: the wallet code comes with the request (scanned) or is keyed in. */
        private EPSResult wallet() throws CancelledException {
            EPSWallet wallet = request_.getWallet();
            ask(new DeviceRequest(1, "Amount " + value_ + " " + request_.getCurrency(), "Scan the customer's "
                + wallet.getWalletType() + " code"));
            String code = wallet.getWalletAccountId();
            if (code == null) {
                code = keyed("Key the wallet payment code", 6, 32);
                wallet.setWalletAccountEntryMode(EPSWallet.EntryMode.KEYED);
            }
            if (value_.compareTo(limit_) > 0) {
                return fail(DECLINED);
            }
            EPSResult result = approved(value_, wallet.getWalletType() + " PAYMENT");
            wallet.setWalletAccountId(null);
            wallet.setWalletRequestId(next("WR", 6));
            wallet.setWalletProviderOrderId(next("ORD", 8));
            wallet.setWalletAccountAlias(wallet.getWalletType() + " ..." + code.substring(code.length() - 4));
            result.setWallet(wallet);
            receipt_.add(wallet.getWalletAccountAlias());
            return printed(result);
        }

        /** A payment link for the customer: the server makes the link and sends it to the address keyed in. */
        private EPSResult payByLink() throws CancelledException {
            String address = keyed("Key the customer's e-mail address for the link", 3, 80);
            EPSPayByLink link = request_.getPayByLink();
            EPSResult result = !address.contains("@") ? fail(CARD_NOT_VALID)
                : (value_.compareTo(limit_) > 0) ? fail(DECLINED) : null;
            if (result != null) {
                result.setPayByLink(link);
                return result;
            }
            result = approved(value_, "PAY BY LINK");
            link.setReference(next("PBL", 6));
            link.setUrl("https://pay.eftlink.invalid/" + link.getReference());
            link.setExpiresAt(Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
            result.setPayByLink(link);
            receipt_.add("LINK SENT TO " + address);
            receipt_.add(link.getUrl());
            return printed(result);
        }

        /** A top-up or bill payment: the account, then paid with a card (keyed in) or with cash at the POS. */
        private EPSResult miscellaneous() throws CancelledException {
            boolean topUp = request_.getAction() == EPSRequest.TOP_UP;
            String account = keyed(topUp ? "Key the phone number to top up" : "Key the bill reference", 4, 20);
            boolean byCard = "1".equals(ask(menu("Paid by", "Card", "Cash")).getOperatorInput());
            if (value_.compareTo(limit_) > 0) {
                return fail(DECLINED);
            }
            EPSCard card = null;
            if (byCard) {
                String[] keyed = {keyed("Key the card number", 12, 19), keyed("Key the expiry date (MMYY)", 4, 4, 6)};
                if (!isLuhnValid(keyed[0])) {
                    return fail(CARD_NOT_VALID);
                }
                card = cardOf(keyed, brand(keyed[0]), 1);
                card.setEntryMode(1);
            }
            EPSResult result = approved(value_, topUp ? "TOP-UP " + account : "BILL " + account);
            result.setCard(card);
            result.setMiscellaneousData(topUp ? "VOUCHER " + next("", 12) : "RECEIPT " + result.getAcquirerTransactionReference());
            receipt_.add(result.getMiscellaneousData());
            return printed(result);
        }

        private EPSResult approved(BigDecimal argTender, String argKind) {
            EPSResult result = new EPSResult(true);
            result.setTender(argTender);
            result.setAuthorisationCode(next("A", 5));
            result.setAcquirerTransactionReference(next("REF", 8));
            result.setAcquirerTimestamp(new Date());
            result.setTerminalID((request_.getPEDid() != null) ? request_.getPEDid() : workstation_);
            result.setMerchantID("STANDIN-MERCHANT");
            result.setPaymentProviderName("STANDIN");
            if (request_.getAction() != EPSRequest.VOID) {
                approved_.put(result.getAcquirerTransactionReference(), new Approved(argTender));
            }
            receipt_.add(0, argKind);
            if (argTender != null) {
                receipt_.add("AMOUNT " + argTender.abs() + " " + request_.getCurrency());
            }
            receipt_.add("AUTH CODE " + result.getAuthorisationCode());
            return result;
        }

        private EPSCard cardOf(String[] argCard, String argName, int argType) {
            String token = next("TKN", 8);
            tokens_.put(token, argCard);
            EPSCard card = new EPSCard();
            card.setName(argName);
            card.setPan(mask(argCard[0]));
            card.setHash(hash(argCard[0]));
            card.setToken(token);
            card.setType(argType);
            card.setExpiryMMYY(argCard[1]);
            return card;
        }

        /** @return the number and expiry of a card the server issued a token for, or null */
        private String[] knownCard(EPSCard argCard) {
            return (argCard == null) ? null
                : tokens_.getOrDefault(String.valueOf(argCard.getToken()), tokens_.get(String.valueOf(argCard.getVaultCardToken())));
        }

        /** Prints the merchant copy at the POS; the customer copy goes with the result. */
        private EPSResult printed(EPSResult argResult) throws CancelledException {
            List<String> lines = new ArrayList<>(receipt_);
            lines.add("MERCHANT COPY");
            DeviceRequest print = new DeviceRequest(30, "Printing the merchant copy");
            print.setAttributedText(lines.stream().map(AttributedText::new).toArray(AttributedText[]::new));
            ask(print);
            lastReceipt_ = lines;
            receipt_.add("CUSTOMER COPY");
            argResult.setAttributedText(receipt_.stream().map(AttributedText::new).toArray(AttributedText[]::new));
            return argResult;
        }

        private DeviceRequest menu(String argText, String... argLabels) {
            DeviceRequest menu = new DeviceRequest(4, argText);
            menu.setLabels(argLabels);
            return menu;
        }

        private String keyed(String argText, int argMin, int argMax) throws CancelledException {
            return keyed(argText, argMin, argMax, 5);
        }

        /** @return the text the operator keyed in on the keyboard (action 5) or keypad (6) */
        private String keyed(String argText, int argMin, int argMax, int argAction) throws CancelledException {
            DeviceRequest request = new DeviceRequest(argAction, argText);
            request.setLength(argMin, argMax);
            DeviceResponse response = ask(request);
            if (!response.isSuccess() || (response.getOperatorInput() == null) || "N".equals(response.getOperatorInput())) {
                throw new CancelledException("nothing keyed for: " + argText);
            }
            return response.getOperatorInput().trim();
        }

        /** Sends a device request to the POS and waits for its response. */
        private DeviceResponse ask(DeviceRequest argRequest) throws CancelledException {
            try {
                synchronized (this) {
                    if (aborted_) {
                        throw new CancelledException("aborted");
                    }
                    if (channel1_ == null) {
                        channel1_ = new Socket(pos_, channel1Port_);
                        in_ = new BufferedReader(new InputStreamReader(channel1_.getInputStream(), StandardCharsets.UTF_8));
                        out_ = new OutputStreamWriter(channel1_.getOutputStream(), StandardCharsets.UTF_8);
                    }
                }
                String id = next(workstation_ + "-", 6);
                Map<String, String> message = new LinkedHashMap<>();
                message.put("type", "DeviceRequest");
                message.put("requestID", id);
                OPIWire.put(message, "request", argRequest);
                log("=> " + message);
                OPIWire.write(out_, message);
                for (Map<String, String> reply = OPIWire.read(in_); reply != null; reply = OPIWire.read(in_)) {
                    log("<= " + reply);
                    if (id.equals(reply.get("requestID"))) {
                        return OPIWire.get(reply, "response", DeviceResponse.class);
                    }
                }
                throw new CancelledException("channel 1 closed");
            }
            catch (IOException ex) {
                throw new CancelledException(aborted_ ? "aborted" : "channel 1: " + ex);
            }
        }

        void abort() {
            aborted_ = true;
            close();
        }

        synchronized void close() {
            try {
                if (channel1_ != null) {
                    channel1_.close();
                }
            }
            catch (IOException ex) {
                log("closing channel 1: " + ex);
            }
        }
    }
}
