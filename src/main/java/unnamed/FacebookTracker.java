/*
 * Logs an event to Facebook App Events when ConfigStore enables it. Map values are copied into a
 * Bundle by type, and one event type is renamed and logged with a numeric value. The event is then
 * written to DebugLog. Any Throwable is swallowed, so callers never see a failure.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

public class FacebookTracker {

    public static void track(Context context, String eventType, Map<String, Object> data) {
        try {
            if (!ConfigStore.isFacebookEnabled()) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                return;
            }
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Bundle parameters = new Bundle();

            // Only Integer, Double, Long and String values are copied; values of any other type,
            // and nulls, are silently dropped.
            for (String key : data.keySet()) {
                Object value = data.get(key);
                if (value instanceof Integer) {
                    parameters.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    parameters.putDouble(key, (Double) value);
                } else if (value instanceof Long) {
                    parameters.putLong(key, (Long) value);
                } else if (value instanceof String) {
                    parameters.putString(key, (String) value);
                }
            }

            // For this event type, the value read from data becomes the event's numeric value,
            // defaulting to 0 when absent, and a fixed string parameter is added. A non-Double
            // value throws ClassCastException, which the catch swallows, so no event is logged.
            if (StringDecryptor.decrypt(new byte[]{}, new byte[]{}).equals(eventType)) {
                Object v1 = data.get(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                double v = 0;
                if (v1 != null) v = (Double) v1;
                eventType = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
                parameters.putString(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                logger.logEvent(eventType, v, parameters);
            } else{
                logger.logEvent(eventType, parameters);
            }
            // Runs only after logEvent succeeds, and it prints the renamed event type when the
            // special case applied.
            DebugLog.log(String.format(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), eventType, data));
        } catch (Throwable e) {
        }
    }
}
