// Stand-in for the Adjust attribution SDK (com.adjust.sdk): it keeps and logs what it is given and
// answers the attribution listener once started, with no attribution server behind it.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static final String TAG = "Adjust";
    /** Every event tracked, in order. */
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    /** Every ad revenue tracked, in order. */
    public static final List<AdjustAdRevenue> trackedAdRevenues = new ArrayList<>();
    private static AdjustConfig config;

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "initSdk " + adjustConfig.appToken + " " + adjustConfig.environment);
        OnAttributionChangedListener listener = adjustConfig.attributionChangedListener;
        if (listener != null) {
            // No attribution server: the install is answered as organic, later, on the main thread.
            AdjustAttribution attribution = new AdjustAttribution();
            attribution.network = "Organic";
            new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionChanged(attribution));
        }
    }

    /**
     * Only records and logs; Adjust sends the event to its servers.
     */
    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        Log.i(TAG, "trackEvent " + event.eventToken + (event.revenue != null ? " " + event.revenue + " " + event.currency : ""));
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        trackedAdRevenues.add(adRevenue);
        Log.i(TAG, "trackAdRevenue " + adRevenue.source + " " + adRevenue.revenue + " " + adRevenue.currency
                + " " + adRevenue.callbackParameters);
    }

    /**
     * Logs only; Adjust tracks sessions on these calls.
     */
    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
