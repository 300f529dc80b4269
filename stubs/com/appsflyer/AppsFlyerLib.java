// Stand-in for the AppsFlyer attribution SDK (com.appsflyer): it keeps and logs the events it is given.
package com.appsflyer;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    /** Every event logged, in order: dev key, name and values. */
    public final List<Object[]> loggedEvents = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logEvent(String devKey, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new Object[]{devKey, eventName, eventValues});
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }
}
