package dtv.util.xmlexport;
// Stand-in for the POS host's dtv.util.xmlexport.XmlExportAttribute: one name/value attribute for XmlExportWriter.

public class XmlExportAttribute {

    private final String name_;
    private final String value_;

    public XmlExportAttribute(String argName, String argValue) {
        name_ = argName;
        value_ = argValue;
    }

    public String getName() {
        return name_;
    }

    public String getValue() {
        return value_;
    }
}
