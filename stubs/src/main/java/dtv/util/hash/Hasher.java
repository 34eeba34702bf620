package dtv.util.hash;
// Stand-in for the POS host's dtv.util.hash.Hasher (members the module calls): SHA-256 for every hasher id.

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class Hasher {

    private Hasher() {}

    /** @return the lower-case hex SHA-256 of the value's UTF-8 bytes (null for null) */
    public static String hash(String argHasherId, String argValue) {
        if (argValue == null) {
            return null;
        }
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(argValue.getBytes(StandardCharsets.UTF_8)));
        }
        catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
