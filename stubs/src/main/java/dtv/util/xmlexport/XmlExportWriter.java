package dtv.util.xmlexport;
// Stand-in for the POS host's dtv.util.xmlexport.XmlExportWriter: writes XML elements to a Writer (members called).

import java.io.IOException;
import java.io.Writer;

public class XmlExportWriter {

    private final Writer out_;

    /**
     * @param argOut where the XML goes
     * @param argWriteDeclaration whether to begin with an XML declaration
     */
    public XmlExportWriter(Writer argOut, boolean argWriteDeclaration) throws IOException {
        out_ = argOut;
        if (argWriteDeclaration) {
            out_.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        }
    }

    /** Writes the start tag of the element with the attributes (null values are left out). */
    public void writeHeader(String argName, XmlExportAttribute... argAttributes) throws IOException {
        out_.write('<');
        out_.write(argName);
        if (argAttributes != null) {
            for (XmlExportAttribute a : argAttributes) {
                if (a.getValue() != null) {
                    out_.write(' ');
                    out_.write(a.getName());
                    out_.write("=\"");
                    out_.write(escape(a.getValue()));
                    out_.write('"');
                }
            }
        }
        out_.write('>');
    }

    /** Writes text content, XML-escaped when asked (else as is, for text known to need none). */
    public void writeValue(String argValue, boolean argEscape) throws IOException {
        if (argValue != null) {
            out_.write(argEscape ? escape(argValue) : argValue);
        }
    }

    /** Writes the end tag of the element. */
    public void writeFooter(String argName) throws IOException {
        out_.write("</");
        out_.write(argName);
        out_.write('>');
        out_.flush();
    }

    /** @return the text with &amp; &lt; &gt; &quot; &apos; escaped */
    private static String escape(String argText) {
        StringBuilder sb = new StringBuilder(argText.length());
        for (char c : argText.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
