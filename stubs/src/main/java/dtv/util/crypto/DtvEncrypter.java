package dtv.util.crypto;
// Stand-in for the POS host's dtv.util.crypto.DtvEncrypter: NOT encryption, it only Base64-encodes the UTF-8 text.

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class DtvEncrypter {

    private static final DtvEncrypter INSTANCE = new DtvEncrypter();

    private DtvEncrypter() {}

    /** @param argKeyName the key set's name ("ccenc", "config", ...); the same Base64 stand-in serves all */
    public static DtvEncrypter getInstance(String argKeyName) {
        return INSTANCE;
    }

    /** @return the Base64 form of the UTF-8 text (null for null) */
    public String encrypt(String argClearText) {
        if (argClearText == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(argClearText.getBytes(StandardCharsets.UTF_8));
    }
}
