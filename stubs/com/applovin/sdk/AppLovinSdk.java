// Stand-in for the AppLovin MAX SDK (com.applovin.sdk, com.applovin.mediation): an ad service with
// no ad servers behind it. initialize answers initialized on the main thread; the fullscreen ads
// (mediation.ads) load their own ad with revenue 0 and, shown, answer displayed, revenue paid,
// (rewarded) user rewarded and hidden, on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;
    private volatile AppLovinSdkConfiguration configuration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.i(TAG, "initialize " + config.getSdkKey() + " " + config.getMediationProvider());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (configuration == null) {
                configuration = new AppLovinSdkConfiguration(config.getMediationProvider());
            }
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }
}
