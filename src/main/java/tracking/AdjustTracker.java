/*
 * A lazily created singleton around the Adjust SDK. init builds a production config with the app
 * token and registers an attribution listener; onResume and onPause pass the app's lifecycle on to
 * Adjust.
 */
package tracking;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import app.jsbridge.CocosBridge;

/**
 * Process-wide Adjust session: starts the SDK, forwards the app's resume and pause, and hands the
 * install attribution to the script through the client-ready handshake.
 */
public class AdjustTracker {
    private static final String APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    private static AdjustTracker instance;

    private AdjustTracker() {
    }

    public static AdjustTracker getInstance() {
        if (instance == null) {
            instance = new AdjustTracker();
        }
        return instance;
    }

    public void init(Context context) {
        AdjustConfig config = new AdjustConfig(context, APP_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION);
        // Each attribution change hands the attribution object to the bridge's client-ready
        // handshake.
        config.setOnAttributionChangedListener(attribution -> CocosBridge.getInstance().runClientReadyback(attribution));
        Adjust.initSdk(config);
    }

    public void onResume() {
        Adjust.onResume();
    }

    public void onPause() {
        Adjust.onPause();
    }
}
