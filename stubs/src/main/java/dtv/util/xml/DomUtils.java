package dtv.util.xml;
// Stand-in for the POS host's DOM helpers dtv.util.xml.DomUtils (members the module calls).

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class DomUtils {

    private DomUtils() {}

    /** @return the text content of the element ("" if none, null for null) */
    public static String getElementValue(Element argElement) {
        return argElement == null ? null : argElement.getTextContent();
    }

    /** Parses the XML text into a document. */
    public static Document parseXml(String argXml) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(argXml)));
    }
}
