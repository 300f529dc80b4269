/*
 * Static entry point that passes a message and a key to one shared Ciphers.StringCipher and
 * returns its decrypt result.
 */
package unnamed;

public final class StringDecryptor {
    public static final Ciphers.StringCipher decryptor = new Ciphers.StringCipher();

    public static String decrypt(final byte[] decodedMessage, final byte[] key) {
        return StringDecryptor.decryptor.decrypt(decodedMessage, key);
    }
}
