// Stand-in for Facebook App Events (com.facebook.appevents): it keeps and logs the events it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final String TAG = "FacebookAppEvents";
    /** Every event logged, in order: name, value (or null) and parameters. */
    public static final List<Object[]> loggedEvents = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(new Object[]{eventName, null, parameters});
        Log.i(TAG, "logEvent " + eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        loggedEvents.add(new Object[]{eventName, valueToSum, parameters});
        Log.i(TAG, "logEvent " + eventName + " " + valueToSum + " " + parameters);
    }
}
