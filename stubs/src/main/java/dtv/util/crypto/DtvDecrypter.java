package dtv.util.crypto;
// Stand-in for the POS host's dtv.util.crypto.DtvDecrypter: NOT decryption, it only decodes DtvEncrypter's Base64.

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Values it decrypts (e.g. Xpay's connectionUserName/connectionPassword config) must be Base64 text. */
public final class DtvDecrypter {

    private static final DtvDecrypter INSTANCE = new DtvDecrypter();

    private DtvDecrypter() {}

    /** @param argKeyName the key set's name ("ccenc", "config", ...); the same Base64 stand-in serves all */
    public static DtvDecrypter getInstance(String argKeyName) {
        return INSTANCE;
    }

    /** @return the UTF-8 text of the Base64 value (null for null); IllegalArgumentException if it is not Base64 */
    public String decrypt(String argEncrypted) {
        if (argEncrypted == null) {
            return null;
        }
        return new String(Base64.getMimeDecoder().decode(argEncrypted.trim()), StandardCharsets.UTF_8);
    }
}
