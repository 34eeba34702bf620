package dtv.tenderauth.impl.xpay;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A utility class for encoding store-and-forward request payloads.
 * 
 */
public class XpaySafPayloadHelper {

    /**
     * Encodes data into the byte array without an actual request type.
     * 
     * @param argTender tender
     * @param argType type of the authorization
     * @param argUsage the tender usage code
     * @param argLineItem line item of tender
     * @param argXml the request XML
     * @return byte[] encoded byte array
     */
    public static byte[] encode(ITender argTender, AuthRequestType argType,
                                TenderUsageCodeType argUsage, IAuthorizableLineItem argLineItem,
                                String argXml) {
        // No actual type is written, so the record holds five fields.
        return encodeImpl(argTender.getTenderId(), argType.getName(), argUsage.getName(),
                argLineItem.getObjectIdAsString(), argXml, null);
    }

    /**
     * Encodes data into the byte array with a distinct request type and an actual type.
     * 
     * @param argTender tender
     * @param argType request type of the authorization
     * @param argUsage the tender usage code
     * @param argLineItem line item of tender
     * @param argXml the request XML
     * @param argActualType the actual type request
     * @return byte[] encoded byte array
     */
    public static byte[] encode(ITender argTender, AuthRequestType argType,
                                TenderUsageCodeType argUsage, IAuthorizableLineItem argLineItem,
                                String argXml, AuthRequestType argActualType) {
        // argActualType must not be null, since its name is written as the sixth field.
        return encodeImpl(argTender.getTenderId(), argType.getName(), argUsage.getName(),
                argLineItem.getObjectIdAsString(), argXml, argActualType.getName());
    }

    /**
     * Updates the line item ID of a pending SAF request.
     * 
     * @param argLineItem the line item whose ID replaces the stored one
     * @param argBytes the original SAF data
     * @return byte[] byte array of SAF data with updated line item ID
     * @throws IOException thrown in event there's an I/O failure
     */
    static byte[] updateLineNumberOnPendingSAF(IAuthorizableLineItem argLineItem, byte[] argBytes)
            throws IOException {
        // Fields are read in the order encodeImpl writes them: tender ID, line item ID, type,
        // usage, XML, then the optional actual type.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(argBytes));
        String tenderId = in.readUTF();
        in.readUTF(); // skip the original line item ID
        String type = in.readUTF();
        String tenderUsageCode = in.readUTF();
        String payload = in.readUTF();
        String actualType = null;
        // A five-field record has no actual type; readUTF then hits end of data and throws
        // EOFException, which maps to null.
        try {
            actualType = in.readUTF();
        } catch (EOFException ex) { // NOPMD
            actualType = null;
        }
        // Only the line item ID changes; every other field is re-encoded as read.
        return encodeImpl(tenderId, type, tenderUsageCode, argLineItem.getObjectIdAsString(),
                payload, actualType);
    }

    /**
     * Encodes the data into a byte array
     * 
     * @param argTenderId the tender ID
     * @param argType the request type
     * @param argUsage the tender usage code
     * @param argLineItemId the line item ID
     * @param argXml the request XML
     * @param argActualType actual request type, written only when not null
     * @return byte[] encoded byte array
     */
    private static byte[] encodeImpl(String argTenderId, String argType, String argUsage,
                                     String argLineItemId, String argXml, String argActualType) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // The order here is the record format and differs from the parameter order: the line
            // item ID comes second. updateLineNumberOnPendingSAF must read in the same order.
            oos.writeUTF(argTenderId);
            oos.writeUTF(argLineItemId);
            oos.writeUTF(argType);
            oos.writeUTF(argUsage);
            // writeUTF accepts at most 65535 encoded bytes, so a longer XML makes it throw
            // UTFDataFormatException. A null argument makes it throw NullPointerException.
            oos.writeUTF(argXml);
            if (argActualType != null) {
                oos.writeUTF(argActualType);
            }
            // Closing flushes buffered block data into baos; without it toByteArray could miss the
            // last fields.
            oos.close();
        } catch (IOException ex) {
            // Rethrown as an unchecked Error, so callers of encode never handle IOException.
            throw new Error(ex);
        }
        return baos.toByteArray();

    }
}
