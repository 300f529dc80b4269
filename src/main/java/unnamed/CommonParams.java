/*
 * Adds an optional common entry to an event's parameter map, then passes the event to five
 * trackers in turn. The caller's map is changed in place, and the same map instance goes to every
 * tracker.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;

public class CommonParams {


    /**
     * 添加通用参数到事件参数中
     * @param eventName 事件名称
     * @param eventMap 事件参数Map
     */
    public static void addParams(String eventName, Map<String, Object> eventMap) {
        // The entry is added only when the checked string is non-empty, and a key already in the
        // map is overwritten.
        if (!TextUtils.isEmpty(StringDecryptor.decrypt(new byte[]{},
                new byte[]{}))) {
            eventMap.put(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}), StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}));
        }

        // Each tracker call has its own try block, so a Throwable from one is swallowed and the
        // later trackers still receive the event.
        try {
            AdjustTracker.track(eventName, eventMap);
        } catch (Throwable t) {
            // 忽略异常
        }

        try {
            AppsFlyerTracker.track(eventName, eventMap);
        } catch (Throwable t) {
            // 忽略异常
        }

        try {
            FirebaseTracker.track(TrackerCore.getAppContext(), eventName, eventMap);
        } catch (Throwable t) {
            // 忽略异常
        }

        try {
            FacebookTracker.track(TrackerCore.getAppContext(), eventName, eventMap);
        } catch (Throwable t) {
            // 忽略异常
        }

        try {
            Tracker.getInstance().track(eventName, eventMap);
        } catch (Throwable t) {
            // 忽略异常
        }

    }
}
