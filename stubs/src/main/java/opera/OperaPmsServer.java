package opera;
// Stand-in for the Opera property-management system (an outside system): a TCP server on 127.0.0.1 that keeps its
// in-house guests in memory, posts room charges to them and takes posted charges back.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Usage: <code>OperaPmsServer &lt;port&gt; [&lt;guests file&gt;]</code>; without a file the guests are those of
 * <code>opera-guests.txt</code> on the class path (lines <code>list number;room;guest name;credit limit</code>).
 * <p>
 * Each line received is a request (URL-encoded <code>name=value</code> pairs joined by '&amp;'), answered by one line
 * in the same form. A request with a positive TotalAmount (cents) is a charge: it is posted when RoomNumber has a guest
 * in house, GuestName is that guest's name (any case), PostListItemNum (if sent) is the guest's list number, and the
 * guest's postings stay within the credit limit. A negative TotalAmount takes back the posting of that amount made for
 * the same room, SalesOutlet, WSNum and CheckNum. The answer is ResponseCode=OK with the posting number (counted from
 * 1) as AuthorizationCode, or ResponseCode=REFUSED with ErrorCode (ROOM, NAME, GUEST, LIMIT, NOPOST, FORMAT) and
 * ErrorText.
 */
public final class OperaPmsServer implements AutoCloseable {

    private static final Logger LOG = LogManager.getLogger(OperaPmsServer.class);

    private final ServerSocket serverSocket_;
    private final Map<String, Guest> guestsByRoom_ = new HashMap<>();
    private final List<Map<String, String>> postings_ = new ArrayList<>();
    private long postingCount_ = 0;
    private volatile PrintStream trace_;
    private Thread acceptor_;

    private OperaPmsServer(int argPort, List<String> argGuestLines) throws IOException {
        for (String line : argGuestLines) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] f = line.split(";");
                guestsByRoom_.put(f[1].trim(), new Guest(f[0].trim(), f[2].trim(), toCents(f[3].trim())));
            }
        }
        serverSocket_ = new ServerSocket(argPort, 50, InetAddress.getLoopbackAddress());
    }

    /**
     * Starts the server on a thread of its own.
     *
     * @param argPort the port on 127.0.0.1, or 0 for a free one
     * @param argGuestLines the in-house guests, lines <code>list number;room;guest name;credit limit</code>
     */
    public static OperaPmsServer start(int argPort, List<String> argGuestLines) throws IOException {
        OperaPmsServer server = new OperaPmsServer(argPort, argGuestLines);
        server.acceptor_ = new Thread(server::acceptLoop, "OperaPMS-" + server.getPort());
        server.acceptor_.setDaemon(true);
        server.acceptor_.start();
        return server;
    }

    /** @return the guests of <code>opera-guests.txt</code> on the class path */
    public static List<String> defaultGuests() throws IOException {
        try (InputStream in = OperaPmsServer.class.getClassLoader().getResourceAsStream("opera-guests.txt")) {
            return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().toList();
        }
    }

    public static void main(String[] argArgs) throws Exception {
        List<String> guests = (argArgs.length > 1) ? Files.readAllLines(Paths.get(argArgs[1])) : defaultGuests();
        OperaPmsServer server = start(Integer.parseInt(argArgs[0]), guests);
        server.trace_ = System.out;
        System.out.println("Opera PMS stand-in on 127.0.0.1:" + server.getPort() + ", guests in house: "
            + server.guestsByRoom_.size());
        Thread.currentThread().join();
    }

    public int getPort() {
        return serverSocket_.getLocalPort();
    }

    /** Stops listening; the port is free when this returns. */
    @Override
    public void close() throws IOException, InterruptedException {
        serverSocket_.close();
        acceptor_.join();
    }

    private void acceptLoop() {
        while (!serverSocket_.isClosed()) {
            try {
                Socket socket = serverSocket_.accept();
                Thread t = new Thread(() -> serve(socket), "OperaPMS-conn");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException ex) {
                LOG.debug("accept ended: " + ex);
            }
        }
    }

    private void serve(Socket argSocket) {
        try (Socket s = argSocket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String reply = encode(answer(decode(line)));
                if (trace_ != null) {
                    trace_.println("<- " + line + "\n-> " + reply);
                }
                out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
        catch (IOException ex) {
            LOG.warn("Opera PMS connection ended: " + ex);
        }
    }

    /** Posts the charge or takes back the posting that the request names, or refuses it. */
    synchronized Map<String, String> answer(Map<String, String> argRequest) {
        String room = argRequest.get("RoomNumber");
        Guest guest = guestsByRoom_.get(room);
        long amount;
        try {
            amount = Long.parseLong(argRequest.get("TotalAmount"));
        }
        catch (NumberFormatException ex) {
            return refuse("FORMAT", "TotalAmount is not an amount in cents: " + argRequest.get("TotalAmount"));
        }
        if (guest == null) {
            return refuse("ROOM", "Room " + room + " has no guest in house");
        }
        if (!guest.name_.equalsIgnoreCase(String.valueOf(argRequest.get("GuestName")).trim())) {
            return refuse("NAME", "Guest " + argRequest.get("GuestName") + " is not in room " + room);
        }
        String listNumber = argRequest.get("PostListItemNum");
        if ((listNumber != null) && !listNumber.equals(guest.listNumber_)) {
            return refuse("GUEST", "Guest list number " + listNumber + " is not the guest of room " + room);
        }
        Map<String, String> posting = new HashMap<>();
        for (String key : new String[] {"RoomNumber", "SalesOutlet", "WSNum", "CheckNum"}) {
            posting.put(key, argRequest.get(key));
        }
        posting.put("TotalAmount", String.valueOf(Math.abs(amount)));
        if (amount < 0) {
            if (!postings_.remove(posting)) {
                return refuse("NOPOST", "No posting of " + toAmount(-amount) + " on check " + argRequest.get("CheckNum")
                    + " to take back");
            }
        }
        else if (guest.posted_ + amount > guest.limit_) {
            return refuse("LIMIT", "Charge of " + toAmount(amount) + " exceeds the credit limit of room " + room + ": "
                + toAmount(guest.limit_ - guest.posted_) + " left");
        }
        else {
            postings_.add(posting);
        }
        guest.posted_ += amount;
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("ResponseCode", "OK");
        reply.put("AuthorizationCode", String.valueOf(++postingCount_));
        return reply;
    }

    private static Map<String, String> refuse(String argErrorCode, String argErrorText) {
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("ResponseCode", "REFUSED");
        reply.put("ErrorCode", argErrorCode);
        reply.put("ErrorText", argErrorText);
        return reply;
    }

    private static Map<String, String> decode(String argLine) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : argLine.split("&")) {
            String[] nv = pair.split("=", 2);
            if (nv.length == 2) {
                fields.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8), URLDecoder.decode(nv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String encode(Map<String, String> argFields) {
        StringJoiner line = new StringJoiner("&");
        argFields.forEach((k, v) -> line.add(URLEncoder.encode(k, StandardCharsets.UTF_8) + "="
            + URLEncoder.encode(v, StandardCharsets.UTF_8)));
        return line.toString();
    }

    private static long toCents(String argAmount) {
        return new BigDecimal(argAmount).movePointRight(2).longValueExact();
    }

    private static String toAmount(long argCents) {
        return BigDecimal.valueOf(argCents, 2).toPlainString();
    }

    /** An in-house guest: list number, name, credit limit and the total posted, in cents. */
    private static final class Guest {
        private final String listNumber_;
        private final String name_;
        private final long limit_;
        private long posted_;

        Guest(String argListNumber, String argName, long argLimit) {
            listNumber_ = argListNumber;
            name_ = argName;
            limit_ = argLimit;
        }
    }
}
