/*
 * Encodes and decodes Base64 without line wrapping, turning any failure into an empty result
 * instead of an exception.
 */
package unnamed;

import android.util.Base64;

public class Base64Utils {
    public static String encode(byte[] bytes) {
        try {
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Throwable ignored) {
        }
        return "";
    }

    public static byte[] decode(String base64String) {
        try {
            return Base64.decode(base64String, Base64.NO_WRAP);
        } catch (Throwable e) {
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e.getMessage());
        }
        // Callers cannot tell a failed decode from input that decodes to nothing.
        return new byte[0];
    }
}
