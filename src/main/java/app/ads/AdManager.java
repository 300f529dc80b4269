/*
 * Holds one shared manager that initializes the AppLovin SDK and owns at most one rewarded and one
 * interstitial ad wrapper. Init must run first, because both wrappers are created only inside the
 * SDK's initialization callback. A show request made before that callback finds a null wrapper,
 * and the game script is told at once through CocosBridge with an error event. Once a wrapper
 * exists, it loads its own ads and sends its own callbacks to the script.
 */
package app.ads;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.pz.bolts.and.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.jsbridge.CocosBridge;
import app.belreno.AppLogger;

public class AdManager {

    private Context appContext;
    private AppActivity activity;
    /**
     * Both wrappers stay null until the SDK initialization callback has run, and the show methods
     * branch on that.
     */
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;

    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";


    /**
     * The single instance is created lazily, so Init and the later show calls all act on the same
     * wrapper fields.
     */
    private static AdManager instance;

    private AdManager(){
    }

    public static AdManager getInstance(){
        if(instance == null){
            instance = new AdManager();
        }
        return instance;
    }

    public void Init(Context context, AppActivity activity)
    {
        // The activity is stored before the SDK starts because the initialization callback passes
        // it into each wrapper constructor.
        this.appContext = context;
        this.activity = activity;
        AppLogger.i("SDK Init");

        final String sdkKey = "YOUR_APPLOVIN_SDK_KEY";
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder( sdkKey )
                .setMediationProvider( "max" )
                .build();
        AppLovinSdk.getInstance( appContext ).initialize( initConfig, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // AppLovin SDK is initialized, start loading ads
                AppLogger.i("SDK onSdkInitialized");

                // Creating the wrappers here rather than directly in Init keeps ad loading from
                // starting before the SDK is ready; each constructor starts its first load.
                createRewardedAd();
                createIntAd();
            }
        } );
    }

    public void createIntAd()
    {
        // The null check keeps a second Init or callback from replacing an existing wrapper and
        // its retry state.
        if(interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity, interstitialAdUnitId);
        }
    }

    public void createRewardedAd() {
        if(rewardedAd == null) {
            rewardedAd = new RewardedAd(activity, rewardedAdUnitId);
        }
    }

    public void showIntAd()
    {
        if(interstitialAd != null) {
            interstitialAd.show();
        }
        else {
            // With no wrapper yet, the script receives jsbridge_showintback with key error and
            // ecpm 0 instead of waiting for an ad callback that cannot come.
            AppLogger.e("创建广告失败！！" + interstitialAdUnitId);
            JSONObject jsonObject = new JSONObject();
            // If building the JSON fails, the script callback still runs, but its argument is an
            // empty string.
            String json = "";
            try {
                jsonObject.put("key", "error");
                jsonObject.put("ecpm", 0);
                json = jsonObject.toString();
            } catch(JSONException e) {
                e.printStackTrace();
                AppLogger.e("onAdDisplayFailed JSONException:" + e.getMessage());
            }

            // The JSON text is placed inside single quotes to form the script call passed to
            // CocosBridge.
            String doStr = "jsbridge_showintback('" + json + "')";
            CocosBridge.getInstance().invoke(doStr);
        }
    }

    public void showRewardAd() {
        if(rewardedAd != null) {
            rewardedAd.show();
        }
        else {
            // This is the same fallback as showIntAd, but it goes to the rewarded callback name so
            // the script can tell the two ad types apart.
            AppLogger.e("创建广告失败！！" + rewardedAdUnitId);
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
}
