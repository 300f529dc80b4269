/*
 * Wraps one AppLovin MAX rewarded ad for a single ad unit, starts loading it on construction, and
 * forwards its events to the game script through jsbridge_showrewardvideoback. Each event carries
 * a JSON object with a key (error, onAdDisplayed, onAdClicked, reward or displayFailed) and an
 * ecpm field. That field holds the ad's revenue, or 0 when show found nothing ready. Only
 * onUserRewarded sends the reward key, while closing the ad sends no event and only starts a
 * reload. A failed load is retried on a growing timer, and a successful load resets that timer.
 */
package app.ads;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.pz.bolts.and.AppActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AdRevenueTracker;
import app.jsbridge.CocosBridge;
import app.belreno.AppLogger;

public class RewardedAd implements MaxRewardedAdListener, MaxAdRevenueListener {
    private AppActivity activity;
    private MaxRewardedAd rewardedAd;
    /**
     * Counts load failures since the last successful load and sets the retry delay in
     * onAdLoadFailed.
     */
    private int retryCount;
    private String adUnitId;

    public RewardedAd(final AppActivity activity, final String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        createAd();
    }

    void createAd() {
        // Create a reward ad
        rewardedAd = MaxRewardedAd.getInstance( adUnitId );
        rewardedAd.setListener( this );
        rewardedAd.setRevenueListener(this);

        // Start loading the ad
        rewardedAd.loadAd();
        AppLogger.i("start loadAd -> " );


    }

    /**
     * If nothing is loaded, the script is answered at once with an error event; otherwise the
     * outcome arrives through the callbacks below.
     */
    void show()
    {
        AppLogger.e("isReady -> " + rewardedAd.isReady());
        if (rewardedAd.isReady()) {
            rewardedAd.showAd(activity);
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
                AppLogger.e("onAdDisplayFailed JSONException:" + e.getMessage());
            }

            String doStr = "jsbridge_showrewardvideoback('" + json + "')";
            CocosBridge.getInstance().invoke(doStr);
        }
    }

    // These are the ad callbacks
    @Override
    public void onAdLoaded(@NonNull final MaxAd maxAd)
    {
        // Reset retry attempt
        retryCount = 0;
        AppLogger.i("onAdLoaded -> " + maxAd);
    }

    @Override
    public void onUserRewarded(final MaxAd maxAd, @NonNull final MaxReward maxReward)
    {
        // Rewarded ad was displayed and user should receive the reward
        AppLogger.i("onUserRewarded:" + "MaxAd: " + maxAd.toString() + " MaxReward: " + maxReward);

        // The reward key is the script's only signal that the reward was earned, and its ecpm is
        // the revenue of the ad that was watched.
        JSONObject jsonObject = new JSONObject();
        String json = "";
        try {
            jsonObject.put("key", "reward");
            jsonObject.put("ecpm", maxAd.getRevenue());
            json = jsonObject.toString();
        } catch(JSONException e) {
            e.printStackTrace();
            AppLogger.e("onAdDisplayFailed JSONException:" + e.getMessage());
        }

        String doStr = "jsbridge_showrewardvideoback('" + json + "')";
        CocosBridge.getInstance().invoke(doStr);
    }

    @Override
    public void onAdClicked(final MaxAd maxAd)
    {
        AppLogger.e("onAdClicked -> " + maxAd.toString());
        // Unlike the interstitial wrapper, this wrapper reports clicks to the script as a separate
        // onAdClicked event.
        JSONObject jsonObject = new JSONObject();
        String json = "";
        try {
            jsonObject.put("key", "onAdClicked");
            jsonObject.put("ecpm", maxAd.getRevenue());
            json = jsonObject.toString();
        } catch(JSONException e) {
            e.printStackTrace();
            AppLogger.e("onAdDisplayFailed JSONException:" + e.getMessage());
        }

        String doStr = "jsbridge_showrewardvideoback('" + json + "')";
        CocosBridge.getInstance().invoke(doStr);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, @NonNull final MaxError maxError)
    {
        AppLogger.e("onAdDisplayFailed -> " + maxError);
        AppLogger.e("onAdDisplayFailed -> getRevenue: " + maxAd.getRevenue());
        JSONObject jsonObject = new JSONObject();
        String json = "";
        try {
            jsonObject.put("key", "displayFailed");
            jsonObject.put("ecpm", maxAd.getRevenue());
            json = jsonObject.toString();
        } catch(JSONException e) {
            e.printStackTrace();
            AppLogger.e("onAdDisplayFailed JSONException:" + e.getMessage());
        }

        String doStr = "jsbridge_showrewardvideoback('" + json + "')";
        CocosBridge.getInstance().invoke(doStr);
        // The reload comes after the report so that another ad is loading for the next show.
        rewardedAd.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        // This logs before notifying the script, and the event uses the onAdDisplayed key rather
        // than the interstitial's show key.
        AppLogger.e("onAdDisplayed -> " + ad.toString());
        AppLogger.e("onAdDisplayed -> getRevenue: " + ad.getRevenue());
        JSONObject jsonObject = new JSONObject();
        String json = "";
        try {
            jsonObject.put("key", "onAdDisplayed");
            jsonObject.put("ecpm", ad.getRevenue());
            json = jsonObject.toString();
        } catch(JSONException e) {
            e.printStackTrace();
            AppLogger.e("onAdDisplayFailed JSONException:" + e.getMessage());
        }

        String doStr = "jsbridge_showrewardvideoback('" + json + "')";
        CocosBridge.getInstance().invoke(doStr);
    }

    /**
     * Closing the ad sends nothing to the script; it only starts loading the next rewarded ad.
     */
    @Override
    public void onAdHidden(@NonNull final MaxAd maxAd) { rewardedAd.loadAd(); }

    @Override
    public void onAdLoadFailed(@NonNull final String adUnitId, @NonNull final MaxError maxError)
    {
        AppLogger.e("onAdLoadFailed -> " + adUnitId);
        // Rewarded ad failed to load: retry with exponentially growing delay, capped at 64 seconds

        retryCount++;
        // This uses the same backoff as the interstitial, 2^min(6, retryCount) seconds, so
        // failures 1, 2 and 3 wait 2, 4 and 8 s and from the sixth on the wait stays at 64 s. The
        // adUnitId parameter is only logged.
        long delayMillis = TimeUnit.SECONDS.toMillis( ( long ) Math.pow( 2, Math.min( 6, retryCount ) ) );

        // The Handler is bound to the looper of the thread running this callback, and the retry
        // reloads the same rewarded object; onAdLoaded or another failure then answers that
        // reload.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdRevenuePaid(@NonNull MaxAd ad) {
        AppLogger.d("VideoAd onAdRevenuePaid:" + ad.getRevenue());

        // Revenue goes to the analytics tracker under the reward tag, apart from the events sent
        // to the script.
        AdRevenueTracker.logAdRevenueEvent(ad, "reward");
    }
}
