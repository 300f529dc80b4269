/*
 * Logs an event to Firebase Analytics when ConfigStore enables it. The special event type is
 * prepared first, then the map values are copied into a Bundle by type and the event is logged.
 * The result is echoed to DebugLog. Any Throwable is swallowed.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class FirebaseTracker {
    public static void track(Context context,String eventType, Map<String, Object> data) {
        try {
            if (!ConfigStore.isFirebaseEnabled()) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                return;
            }
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            // The renamed event's value and fixed string are added before the map loop, so a map
            // entry with the same key and a supported type overwrites them.
            if (StringDecryptor.decrypt(new byte[]{}, new byte[]{}).equals(eventType)) {
                eventType = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
                Object v1 = data.get(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                double v = 0;
                // A non-Double value throws ClassCastException here; the catch swallows it, and
                // nothing is sent.
                if (v1 != null) v = (Double) v1;
                params.putDouble(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), v);
                params.putString(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

            }
            // As in the Facebook tracker, only Integer, Double, Long and String values survive;
            // values of other types and nulls are skipped.
            for (String key : data.keySet()) {

                Object value = data.get(key);
                if (value instanceof Integer) {
                    params.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    params.putDouble(key, (Double) value);
                } else if (value instanceof Long) {
                    params.putLong(key, (Long) value);
                } else if (value instanceof String) {
                    params.putString(key, (String) value);
                }
            }


            firebaseAnalytics.logEvent(eventType, params);
            DebugLog.log(String.format(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), eventType, data));
        } catch (Throwable e) {
        }
    }
}
