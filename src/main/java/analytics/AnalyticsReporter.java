/*
 * Forwards app analytics to Firebase Analytics and to Adjust through one shared instance that is
 * created on first use. Init must run before the Firebase methods, because it stores the Context
 * that each of them passes to FirebaseAnalytics. Init also sends an app_launch event with the
 * installed version name. logEvent turns a JSON string into a Firebase event, and adjustEvent
 * sends a plain token to Adjust.
 */
package analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.belreno.AppLogger;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReporter {

    private Context context;

    private AnalyticsReporter() {
    }

    private static AnalyticsReporter instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AnalyticsReporter getInstance() {
        if (instance == null) {
            instance = new AnalyticsReporter();
        }
        return instance;
    }

    public void Init(Context context) {
        this.context = context;
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(packageName, 0);
            // The launch event is sent only when the package lookup succeeds.
            if (packageInfo != null) {
                getInstance().logEventLaunch(packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure no launch event is sent, but the Context stays set for later
            // calls.
            e.printStackTrace();
            AppLogger.e("NameNotFoundException:" + e.getMessage());
        }
    }

    public void adjustEvent(String eventToken) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        AppLogger.d("adjustEvent:" + eventToken);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Expects input such as {"eventName":"buy","params":{"item":"a","qty":3}}, which logs "buy"
     * with the string item=a and the int qty=3. If "params" or "eventName" is missing, a
     * JSONException is logged and no event is sent.
     */
    public void logEvent(String json) {
        try {
            JSONObject eventObject = new JSONObject(json);
            JSONObject paramsJsonObject = eventObject.getJSONObject("params");
            Iterator<String> keys = paramsJsonObject.keys();
            Bundle bundle = new Bundle();
            while (keys.hasNext()) {
                String key = keys.next();
                Object object = paramsJsonObject.get(key);
                // Only String and Integer values are copied. A value such as 2.5 (a Double), a
                // boolean or a nested object is silently left out of the bundle.
                if (object instanceof String) {
                    bundle.putString(key, (String) object);
                } else if (object instanceof Integer) {
                    bundle.putInt(key, (Integer) object);
                }
            }
            FirebaseAnalytics.getInstance(context).logEvent(eventObject.getString("eventName"), bundle);
        } catch (JSONException e) {
            AppLogger.e("logEvent Error -> " + e);

        }
    }

    public void logEventExit() {
        Bundle bundle = new Bundle();
        // app_exit carries an empty bundle, so the logged params show no entries.
        AppLogger.d("mFirebaseAnalytics logEvent --> app_exit params:" + bundle.toString());
        FirebaseAnalytics.getInstance(context).logEvent("app_exit", bundle);
    }

    public void logEventLaunch(String versionName) {

        Bundle bundle = new Bundle();
        bundle.putString("platform", "Android");
        bundle.putString("app_version", versionName);

        AppLogger.d("mFirebaseAnalytics logEvent --> app_launch params:" + bundle.toString());
        FirebaseAnalytics.getInstance(context).logEvent("app_launch", bundle);
    }
}
