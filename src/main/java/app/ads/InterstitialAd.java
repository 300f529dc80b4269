/*
 * Wraps one AppLovin MAX interstitial for a single ad unit, loads it as soon as it is constructed,
 * and relays its lifecycle to the game script. The script hears about each outcome through
 * jsbridge_showintback, with a JSON object holding a key (error, displayFailed, show or hide) and
 * an ecpm value. That value is the ad's revenue, or 0 when show found nothing ready. After a hide
 * or a display failure the same ad object is reloaded for the next show, and a failed load is
 * retried on a timer with a growing delay.
 */
package app.ads;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.pz.bolts.and.AppActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AdRevenueTracker;
import app.jsbridge.CocosBridge;
import app.belreno.AppLogger;

public class InterstitialAd implements MaxAdListener, MaxAdRevenueListener {

    private AppActivity activity;
    private MaxInterstitialAd ad;
    /**
     * Counts load failures since the last successful load; it sets the retry delay and is cleared
     * by onAdLoaded.
     */
    private int retryCount;
    private String adUnitId;

    public InterstitialAd(final AppActivity activity, final String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        createAd();
    }

    /**
     * Both listeners are registered before the first load so that none of that load's callbacks
     * are missed.
     */
    void createAd() {
        ad = new MaxInterstitialAd(adUnitId);
        ad.setListener(this);
        ad.setRevenueListener(this);

        // Start loading the ad
        ad.loadAd();
    }

    /**
     * If no ad has finished loading, the script gets an immediate error event; otherwise the
     * result arrives later through onAdDisplayed or onAdDisplayFailed.
     */
    void show()
    {
        AppLogger.e("isReady -> " + ad.isReady());
        if (ad.isReady()) {
            ad.showAd(activity);
        }
        else {
            JSONObject jsonObject = new JSONObject();
            String json = "";
            try {
                jsonObject.put("key", "error");
                jsonObject.put("ecpm", 0);
                json = jsonObject.toString();
            } catch(JSONException e) {
                e.printStackTrace();
                AppLogger.e("onIntAdDisplayFailed JSONException:" + e.getMessage());
            }

            String doStr = "jsbridge_showintback('" + json + "')";
            CocosBridge.getInstance().invoke(doStr);
        }
    }

    /**
     * Clicks on the interstitial are not reported to the script.
     */
    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError e) {
        AppLogger.e("onAdDisplayFailed -> " + e);
        AppLogger.e("onAdDisplayFailed -> getRevenue: " + ad.getRevenue());
        JSONObject jsonObject = new JSONObject();
        String json = "";
        try {
            jsonObject.put("key", "displayFailed");
            jsonObject.put("ecpm", ad.getRevenue());
            json = jsonObject.toString();
        } catch(JSONException err) {
            err.printStackTrace();
            AppLogger.e("onAdDisplayFailed JSONException:" + err.getMessage());
        }

        String doStr = "jsbridge_showintback('" + json + "')";
        CocosBridge.getInstance().invoke(doStr);
        // The reload comes after the report so that another ad starts loading for the next show.
        this.ad.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        JSONObject jsonObject = new JSONObject();
        String json = "";
        try {
            jsonObject.put("key", "show");
            jsonObject.put("ecpm", ad.getRevenue());
            json = jsonObject.toString();
        } catch(JSONException e) {
            e.printStackTrace();
            AppLogger.e("onIntAdDisplayFailed JSONException:" + e.getMessage());
        }

        String doStr = "jsbridge_showintback('" + json + "')";
        CocosBridge.getInstance().invoke(doStr);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // The reload starts before the hide event is sent, so the next ad is already loading while
        // the script handles the close.
        this.ad.loadAd();
        JSONObject jsonObject = new JSONObject();
        String json = "";
        try {
            jsonObject.put("key", "hide");
            jsonObject.put("ecpm", ad.getRevenue());
            json = jsonObject.toString();
        } catch(JSONException e) {
            e.printStackTrace();
            AppLogger.e("onIntAdDisplayFailed JSONException:" + e.getMessage());
        }

        String doStr = "jsbridge_showintback('" + json + "')";
        CocosBridge.getInstance().invoke(doStr);
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, MaxError e) {

        // Retry with exponentially growing delay, capped at 64 seconds
        retryCount++;
        // The delay is 2^min(6, retryCount) seconds: the first failure waits 2 s, the second 4 s,
        // the fifth 32 s, and the sixth and each later one 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis( ( long ) Math.pow( 2, Math.min( 6, retryCount ) ) );

        // The no-argument Handler posts to the looper of the thread running this callback, and the
        // retry reloads the same ad object.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ad.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // A successful load restarts the backoff, so the next failure streak begins again at 2 s.
        retryCount = 0;
    }

    @Override
    public void onAdRevenuePaid(@NonNull MaxAd ad) {
        AppLogger.d("IntAd onAdRevenuePaid:" + ad.getRevenue());

        // Revenue goes to the analytics tracker tagged interstitial, separately from the ecpm
        // value sent to the script.
        AdRevenueTracker.logAdRevenueEvent(ad, "interstitial");
    }
}
