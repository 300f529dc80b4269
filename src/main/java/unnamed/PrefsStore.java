/*
 * Singleton over a private SharedPreferences file whose name comes from StringDecryptor. init must
 * run first and takes its context from TrackerCore; until then getInstance returns null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
    public SharedPreferences prefs;
    public static PrefsStore instance;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE);
    }

    public static void init() {
        instance = new PrefsStore(TrackerCore.getAppContext());
    }

    public static PrefsStore getInstance() {
        return instance;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    /**
     * Writes use apply, so the new value is visible to reads at once and is saved to disk in the
     * background.
     */
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * A missing key reads as -1 for ints, 0 for longs and the empty string for strings, unless the
     * caller gives another default.
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }
}
