package dtv.util;
// Stand-in for the POS host's byte helpers dtv.util.ByteUtils (members the module calls).

public final class ByteUtils {

    private ByteUtils() {}

    /** Renders the bytes as space-separated hex pairs, e.g. "02 41 03" ("null" for null). */
    public static String toString(byte[] argBytes) {
        if (argBytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(argBytes.length * 3);
        for (int i = 0; i < argBytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", argBytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
