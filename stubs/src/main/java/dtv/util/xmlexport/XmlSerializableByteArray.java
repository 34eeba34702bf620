package dtv.util.xmlexport;
// Stand-in for the POS host's dtv.util.xmlexport.XmlSerializableByteArray: an id and bytes stored in a SerializedXmlQueue.

import java.io.Serializable;

public class XmlSerializableByteArray implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id_;
    private final byte[] bytes_;

    public XmlSerializableByteArray(String argId, byte[] argBytes) {
        id_ = argId;
        bytes_ = argBytes;
    }

    /** @return the id, used as the stored file's name */
    public String getId() {
        return id_;
    }

    public byte[] getBytes() {
        return bytes_;
    }
}
