// Stand-in for MAX's fullscreen ads (see com/applovin/sdk/AppLovinSdk.java): what the interstitial
// and the rewarded ad share. All answers come on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;

abstract class FullscreenAd {
    static final int NOT_READY = -24;
    static final int DISPLAY_FAILED = -4205;

    final Handler main = new Handler(Looper.getMainLooper());
    final String adUnitId;
    private final String format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile Ad loaded;

    FullscreenAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** With no ad server behind it, a load answers loaded with an ad of revenue 0. */
    public void loadAd() {
        main.post(() -> {
            if (loaded == null) {
                loaded = new Ad(adUnitId, format);
            }
            Log.i(AppLovinSdk.TAG, "loaded " + loaded);
            if (listener != null) {
                listener.onAdLoaded(loaded);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    /** Shows the loaded ad over the activity: displayed, revenue paid, (rewarded), then hidden. */
    public void showAd(Activity activity) {
        main.post(() -> {
            Ad ad = loaded;
            if (ad == null) {
                fail(new Ad(adUnitId, format), NOT_READY, "ad is not ready");
                return;
            }
            loaded = null;
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                fail(ad, DISPLAY_FAILED, "no activity to show on");
                return;
            }
            Log.i(AppLovinSdk.TAG, "show " + ad + " on " + activity.getClass().getSimpleName());
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onShown(ad);
            // Hidden is posted as the next main-thread message, so it follows display at once with
            // nothing drawn, whereas MAX sends hidden only when the user closes the fullscreen ad.
            main.post(() -> {
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            });
        });
    }

    /** Called after display and the paid impression, before the ad is hidden. */
    void onShown(MaxAd ad) {
    }

    private void fail(MaxAd ad, int code, String message) {
        Log.i(AppLovinSdk.TAG, "display failed " + code + " " + message);
        if (listener != null) {
            listener.onAdDisplayFailed(ad, new MaxAdapterError(code, message));
        }
    }

    static final class Ad implements MaxAd {
        private final String adUnitId;
        private final String format;

        Ad(String adUnitId, String format) {
            this.adUnitId = adUnitId;
            this.format = format;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public String getNetworkName() {
            // A fixed name here, whereas MAX reports the network that served the ad.
            return "AppLovin";
        }

        @Override
        public double getRevenue() {
            return 0;
        }

        @Override
        public String toString() {
            return "MaxAd{adUnitId=" + adUnitId + ", format=" + format + ", network=AppLovin, revenue=0.0}";
        }
    }
}
