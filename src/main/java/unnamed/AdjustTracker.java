/*
 * Sends an event to the Adjust SDK only when ConfigStore enables it, with every map entry added as
 * a string callback parameter. Any Throwable, including one from a null map, is swallowed.
 */
package unnamed;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Map;

public class AdjustTracker {
    public static void track(String eventType, Map<String, Object> data) {
        try {
            if (!ConfigStore.isEnabled()) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                return;
            }
            AdjustEvent adjustEvent = new AdjustEvent(eventType);
            for (String o : data.keySet()) {
                // Concatenation turns a null value into the text "null" instead of failing.
                adjustEvent.addCallbackParameter(o, data.get(o) + "");
            }
            DebugLog.print(String.format(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), eventType, data));
            Adjust.trackEvent(adjustEvent);
        } catch (Throwable e) {
        }
    }
}
