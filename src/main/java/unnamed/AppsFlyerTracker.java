/*
 * Sends one named event with its values to AppsFlyer and logs a StringDecryptor message first;
 * when AppEnv turns tracking off, it only logs and returns.
 */
package unnamed;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AppsFlyerTracker {
    public static void track(String eventName, Map<String, Object> eventValues) {
        if (!AppEnv.isEnabled()) {
            DebugLog.log(StringDecryptor.decrypt(
                    new byte[]{},
                    new byte[]{}
            ));
            return;
        }
        // The StringDecryptor text is used as a format pattern, with eventName and eventValues as
        // its arguments.
        DebugLog.log(String.format(
                StringDecryptor.decrypt(
                        new byte[]{},
                        new byte[]{}
                ),
                eventName,
                eventValues
        ));
        AppsFlyerLib.getInstance().logEvent(AppEnv.getDevKey(), eventName, eventValues);
    }
}
