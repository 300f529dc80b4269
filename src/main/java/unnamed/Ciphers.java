/*
 * Holds the text cipher as a nested class with no state of its own.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/** The cipher behind StringDecryptor. It decodes nothing: it returns its data as text, unchanged. */
public final class Ciphers {
    public static final class StringCipher {
        /**
         * The key is never read, so the result depends on the data alone; bytes that are not valid
         * UTF-8 become replacement characters.
         */
        public String decrypt(byte[] data, byte[] key) {
            return new String(data, StandardCharsets.UTF_8);
        }
    }
}
