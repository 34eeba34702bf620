package dtv.util.net;
// Stand-in for the POS host's dtv.util.net.SoapRequest: posts a SOAP envelope over HTTP and returns the body's payload.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import dtv.util.crypto.EncString;

/**
 * One SOAP 1.1 exchange: {@link #send()} POSTs the envelope text (Content-Type text/xml, SOAPAction = the URN, HTTP
 * basic authentication when a user name is set) to the URL of the host string "URL[;receivetimeout=ms]". Blocking
 * mode sends and waits in {@link #send()}; non-blocking mode sends on a thread and {@link #isReady()} tells when it
 * is done. {@link #getResponse()} returns the first element inside the response's soap Body as XML text.
 */
public class SoapRequest {

    private static final Logger LOG = LogManager.getLogger(SoapRequest.class);
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final int DEFAULT_READ_TIMEOUT_MILLIS = 60000;

    private final String envelope_;
    private final String url_;
    private final int readTimeoutMillis_;
    private final String urn_;
    private boolean blocking_ = true;
    private String userName_;
    private EncString password_;

    private volatile boolean ready_;
    private volatile boolean cancelled_;
    private volatile HttpURLConnection connection_;
    private volatile int status_;
    private volatile String responseText_;
    private volatile IOException failure_;

    protected SoapRequest(String argEnvelope, String argHostString, String argUrn) {
        envelope_ = argEnvelope;
        urn_ = argUrn;
        String[] parts = argHostString.split(";");
        url_ = parts[0].trim();
        int timeout = DEFAULT_READ_TIMEOUT_MILLIS;
        for (int i = 1; i < parts.length; i++) {
            String[] nv = parts[i].split("=", 2);
            if (nv.length == 2 && "receivetimeout".equalsIgnoreCase(nv[0].trim())) {
                timeout = Integer.parseInt(nv[1].trim());
            }
        }
        readTimeoutMillis_ = timeout;
    }

    /** Makes a request that posts the SOAP envelope text to the host string's URL with the URN as SOAPAction. */
    public static SoapRequest makeRequest(String argEnvelope, String argHostString, String argUrn) {
        return new SoapRequest(argEnvelope, argHostString, argUrn);
    }

    public void setBlocking(boolean argBlocking) {
        blocking_ = argBlocking;
    }

    public void setUserName(String argUserName) {
        userName_ = argUserName;
    }

    public void setPassword(EncString argPassword) {
        password_ = argPassword;
    }

    /** Sends the request: in blocking mode it waits for the answer (IOException if the exchange fails). */
    public void send() throws IOException {
        if (blocking_) {
            exchange();
            if (failure_ != null) {
                throw failure_;
            }
        }
        else {
            Thread t = new Thread(this::exchange, "SoapRequest-" + url_);
            t.setDaemon(true);
            t.start();
        }
    }

    /** @return true once the exchange has ended (answered, failed or cancelled) */
    public boolean isReady() {
        return ready_;
    }

    /** Abandons the exchange: the connection is dropped and {@link #getResponse()} returns null. */
    public void cancel() {
        cancelled_ = true;
        HttpURLConnection c = connection_;
        if (c != null) {
            c.disconnect();
        }
        ready_ = true;
    }

    /**
     * @return the first element inside the response's soap Body as XML text, or null if cancelled or the body is
     *         empty
     * @throws IOException if the exchange failed, the HTTP status is no success or the body holds a soap Fault
     * @throws SAXException if the response is not XML
     * @throws TransformerException if the payload cannot be written as text
     */
    public String getResponse() throws IOException, SAXException, TransformerException {
        if (cancelled_ || !ready_) {
            return null;
        }
        if (failure_ != null) {
            throw failure_;
        }
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(responseText_)));
        }
        catch (ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
        catch (SAXException ex) {
            if (status_ / 100 != 2) {
                throw new IOException("HTTP " + status_ + " from " + url_ + ": " + responseText_, ex);
            }
            throw ex;
        }
        Element body = firstChildElement(doc.getDocumentElement(), "Body");
        Element payload = body == null ? null : firstChildElement(body, null);
        if (payload != null && "Fault".equals(payload.getLocalName())) {
            throw new IOException("SOAP fault from " + url_ + ": " + payload.getTextContent().trim());
        }
        if (status_ / 100 != 2) {
            throw new IOException("HTTP " + status_ + " from " + url_);
        }
        return payload == null ? null : toText(payload);
    }

    private void exchange() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url_).openConnection();
            connection_ = c;
            c.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            c.setReadTimeout(readTimeoutMillis_);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            c.setRequestProperty("SOAPAction", "\"" + (urn_ == null ? "" : urn_) + "\"");
            if (userName_ != null) {
                String credentials = userName_ + ":" + (EncString.isEmpty(password_) ? "" : EncString.getSensitiveData(password_));
                c.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            byte[] body = envelope_.getBytes(StandardCharsets.UTF_8);
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            status_ = c.getResponseCode();
            InputStream in = status_ >= 400 ? c.getErrorStream() : c.getInputStream();
            responseText_ = in == null ? "" : readAll(in);
        }
        catch (IOException ex) {
            if (!cancelled_) {
                LOG.debug("exchange with {} failed", url_, ex);
            }
            failure_ = ex;
        }
        finally {
            ready_ = true;
        }
    }

    private static String readAll(InputStream argIn) throws IOException {
        try (InputStream in = argIn) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static Element firstChildElement(Element argParent, String argLocalName) {
        for (Node n = argParent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (argLocalName == null || argLocalName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Writes the element alone, with the namespace declarations it inherits from the envelope. */
    private static String toText(Element argElement) throws TransformerException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.importNode(argElement, true));
            doc.normalizeDocument();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter sw = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(sw));
            return sw.toString();
        }
        catch (ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
