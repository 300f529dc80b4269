/*
 * Logs debug output only while ConfigStore.isLogEnabled is true. The one-argument methods use the
 * shared tag and delegate to the two-argument versions, which check the flag again. Each of those
 * writes at error level and splits long messages.
 */
package unnamed;

import android.util.Log;

public class DebugLog {

    /**
     * Public and static, so reassigning it changes the tag for every one-argument call.
     */
    public static String tag = StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static void log(String msg) {
        if (ConfigStore.isLogEnabled()) {
            log(tag, msg);
        }
    }

    public static void logError(String msg) {
        if (ConfigStore.isLogEnabled()) {
            logError(tag, msg);
        }
    }

    public static void print(String msg) {
        if (ConfigStore.isLogEnabled()) {
            print(tag, msg);
        }
    }

    // Long messages are written in chunks of 3072 characters
    public static void log(String tag, String msg) {
        if (!ConfigStore.isLogEnabled()) return;
        if (msg.length() <= 3072) Log.e(tag, msg);
        else {
            // A 7000-character message gives two 3072-character pieces inside the loop, then an
            // 856-character remainder after it.
            while (msg.length() > 3072) {
                String post = msg.substring(0, 3072);
                msg = msg.substring(3072);
                Log.e(tag, post);
            }
            Log.e(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (!ConfigStore.isLogEnabled()) return;
        if (msg.length() <= 3072) Log.e(tag, msg);
        else {
            while (msg.length() > 3072) {
                String post = msg.substring(0, 3072);
                msg = msg.substring(3072);
                Log.e(tag, post);
            }
            Log.e(tag, msg);
        }
    }

    public static void print(String tag, String msg) {
        if (!ConfigStore.isLogEnabled()) return;
        if (msg.length() <= 3072) Log.e(tag, msg);
        else {
            while (msg.length() > 3072) {
                String post = msg.substring(0, 3072);
                msg = msg.substring(3072);
                Log.e(tag, post);
            }
            Log.e(tag, msg);
        }
    }
}
