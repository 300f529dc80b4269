/*
 * i, d and e write through Log.i, Log.d and Log.e under the private tag. enabled and netTag are
 * public and static, so any code can switch output off or read the network tag.
 */
package app.belreno;

import android.util.Log;

/**
 * Static wrapper over android.util.Log; every message is written under one shared tag.
 */
public class AppLogger {

    private int level = 0;

    public static boolean enabled = true;
    private static String tag = "ANDROID_LOG === >";
    public static String netTag = "ANDROID_NET_LOG === >";

    public static void i(String message) {

        // enabled is read on each call, so turning it off silences later messages from all three
        // methods.
        if (AppLogger.enabled)
            Log.i(AppLogger.tag, message);
    }


    public static void d(String message) {

        if (AppLogger.enabled)
            Log.d(AppLogger.tag, message);
    }


    public static void e(String message) {
        if (AppLogger.enabled)
            Log.e(AppLogger.tag, message);
    }


}
