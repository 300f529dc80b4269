/*
 * Static switches and state for the trackers. The enable checks return constants, logging follows
 * the app's debuggable flag, and markForeground and markBackground set the foreground flag.
 */
package unnamed;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Switches of the network trackers and the app's foreground state. */
public class ConfigStore {
    /**
     * Volatile, so a flag set on one thread is seen by threads that read it.
     */
    public static volatile boolean foreground;

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isFacebookEnabled() {
        return true;
    }

    public static boolean isFirebaseEnabled() {
        return true;
    }

    /** Logging is on when the app is debuggable. */
    public static boolean isLogEnabled() {
        // The null check comes first because appContext stays null until TrackerCore.init runs, so
        // logging is off before then.
        return TrackerCore.getAppContext() != null && TrackerCore.isDebuggable(TrackerCore.getAppContext());
    }

    public static void markForeground() {
        foreground = true;
    }

    public static void markBackground() {
        foreground = false;
    }

    /** Tracks a screen event naming the activity. */
    public static void trackScreen(Activity activity, String eventName) {
        Map<String, Object> params = new HashMap<>();
        // The screen name is the activity's fully qualified class name, so renaming or moving the
        // class changes what is reported.
        params.put("screen", activity.getClass().getName());
        TrackerCore.getInstance().track(eventName, params);
    }
}
