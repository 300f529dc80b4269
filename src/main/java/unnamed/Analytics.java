/*
 * Keeps one JSON object per key in a static concurrent map. logEvent merges fields into the key's
 * object and creates it on first use; getValue hands the live object to the uploader. Both writers
 * are synchronized on the class.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the app and device info that the upload sends, one JSON object per key. */
public class Analytics {
    public enum Keys {
        appKey, reportKey;
        /** Device info goes with the app info that is reported. */
        public static final Keys DEVICE_INFO = reportKey;
    }

    public static final Map<Keys, JSONObject> values = new ConcurrentHashMap<>();

    public static synchronized void logEvent(Keys key, JSONObject info) {
        try {
            JSONObject slot = slot(key);
            // Merges field by field, so a name already present is overwritten and the rest are
            // kept; for example, {a:1} merged with {a:2,b:3} gives {a:2,b:3}.
            for (Iterator<String> it = info.keys(); it.hasNext(); ) {
                String name = it.next();
                slot.put(name, info.get(name));
            }
        } catch (JSONException e) {
            DebugLog.logError(e.toString());
        }
    }

    public static synchronized void logEvent(Keys key, String field, String value) {
        try {
            slot(key).put(field, value);
        } catch (JSONException e) {
            DebugLog.logError(e.toString());
        }
    }

    /**
     * Same as logEvent: the info is merged into the slot, and nothing is sent from here.
     */
    public static void send(Keys key, JSONObject info) {
        logEvent(key, info);
    }

    public static Object getValue(Keys key) {
        // Returns the stored object itself, or null if nothing has been logged under the key.
        return values.get(key);
    }

    static JSONObject slot(Keys key) {
        JSONObject slot = values.get(key);
        // The check and the put are two steps, so this relies on its callers holding the class
        // lock, as both logEvent methods do.
        if (slot == null) {
            slot = new JSONObject();
            values.put(key, slot);
        }
        return slot;
    }
}
