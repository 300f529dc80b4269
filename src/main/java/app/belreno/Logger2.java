package app.belreno;

import android.util.Log;

/**
 * Static wrapper over android.util.Log; every message is written under one shared tag.
 */
public class Logger2 {

    private int level = 0;

    public static boolean enabled = true;
    private static String tag = "ANDROID_LOG === >";
    public static String netTag = "ANDROID_NET_LOG === >";

    public static void i(String message) {

        // enabled is read on each call, so turning it off silences later messages from all three
        // methods.
        if (Logger2.enabled)
            Log.i(Logger2.tag, message);
    }


    public static void d(String message) {

        if (Logger2.enabled)
            Log.d(Logger2.tag, message);
    }


    public static void e(String message) {
        if (Logger2.enabled)
            Log.e(Logger2.tag, message);
    }


}
