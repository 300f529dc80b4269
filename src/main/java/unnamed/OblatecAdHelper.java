/*
 * Wraps the ad SDK in a lazily created singleton. initialize stores up to four ad unit ids, turns
 * percentage icon positions into density-independent coordinates and starts the SDK. The SDK's
 * success listener then creates the ads on the UI thread of the stored activity. setActivity and
 * showAd replace the stored activity and clear adsCreated so that createAds runs again for the new
 * one. The show methods map to type codes 1 to 4 for showAd, which reports missing units, unknown
 * types and unavailable ads to the AdCallbacks kept in callback; the ad listeners also send show
 * failures and closes to that field.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import io.oblatec.sdk.AdListener;
import io.oblatec.sdk.AdPosition;
import io.oblatec.sdk.AdUnit;
import io.oblatec.sdk.OblatecAdManager;
import io.oblatec.sdk.OblatecSDK;
import io.oblatec.sdk.callbackData.AdData;
import io.oblatec.sdk.callbackData.ImpressionData;
import io.oblatec.sdk.common.LogLevel;
import io.oblatec.sdk.common.SdkInitializationListener;

import java.util.HashMap;

/**
 * SDK wrapper.
 * Errors are also sent using callback, so you don't need to track it using sdk api
 */
public class OblatecAdHelper {
    /**
     * Activity the ads are created for; when setActivity or showAd receives a different reference,
     * adsCreated is cleared.
     */
    public Activity activity;

    /**
     * Filled by position from the adUnits array in initialize. An empty id makes createAds skip
     * that ad and makes showAd report failure for its type.
     */
    public String iconAdUnitId = "";
    public String bannerAdUnitId = "";
    public String rewardedIconAdUnitId = "";
    public String rewardedBannerAdUnitId = "";

    /**
     * Default icon coordinates in density-independent units, set by initialize; they stay -1 until
     * then, and showAd uses them when a call passes negative coordinates.
     */
    public int iconPosX = -1;
    public int iconPosY = -1;
    /**
     * showAd uses this size only when it lies within 70..120 inclusive.
     */
    public int defaultIconSize = 70;

    /**
     * Callbacks of the most recent showAd call. Each listener reads this field when an event
     * arrives, so events from an ad shown earlier reach the latest callbacks.
     */
    public AdCallbacks callback;
    /**
     * Stops createAds from creating the ads a second time for the same activity.
     */
    public boolean adsCreated = false;
    public static OblatecAdHelper instance;

    /**
     * Creates the instance on first use and returns the same object afterwards.
     */
    public static OblatecAdHelper getInstance() {
        if (instance == null) {
            instance = new OblatecAdHelper();
        }
        return instance;
    }

    /**
     * Initializes the SDK with application settings and ad unit configurations.
     *
     * @param iconPosX Horizontal icon position (%)
     * @param iconPosY Vertical icon position (%)
     * @param iconSize Default icon size(Can be overridden in ad call)
     */
    public synchronized void initialize(Context context, String applicationKey, String[] adUnits, int iconPosX, int iconPosY, int iconSize) {
        // Any exception inside is caught, logged and printed only in test mode, so initialize
        // never throws to its caller.
        try {
            // A null or empty key only logs and returns; the SDK is not started and no settings
            // are stored.
            if (TextUtils.isEmpty(applicationKey)) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                return;
            }

            // A repeat call after the SDK is initialized returns before ad unit ids or icon
            // settings change, so the first call's values stay.
            if (OblatecSDK.isInitialized()) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                return;
            }

            // Index 0 is the icon, 1 the banner, 2 the rewarded icon and 3 the rewarded banner.
            // Entries past index 3 are ignored, and a shorter array leaves the later ids at their
            // previous values.
            if (adUnits != null && adUnits.length > 0) {
                for (int i = 0; i < adUnits.length; i++) {
                    if (i == 0)
                        this.iconAdUnitId = adUnits[i];
                    if (i == 1)
                        this.bannerAdUnitId = adUnits[i];
                    if (i == 2)
                        this.rewardedIconAdUnitId = adUnits[i];
                    if (i == 3)
                        this.rewardedBannerAdUnitId = adUnits[i];
                }
            }

            // Pixel size divided by density gives the screen size in density-independent units,
            // which the percentages are applied to.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float scale = dm.density;
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            // Only values above 100 are clamped; negative percentages pass through and give
            // negative coordinates.
            if (iconPosY > 100) {
                iconPosY = 100;
            }

            if (iconPosX > 100) {
                iconPosX = 100;
            }
            // Example: a 1080 px width at density 2.625 is about 411.4 units, so iconPosX 50 gives
            // (int)(411.4 * 0.5) = 205.
            this.iconPosX = (int) ((width / scale) * (iconPosX * 1.0 / 100));
            this.iconPosY = (int) ((height / scale) * (iconPosY * 1.0 / 100));

            // Stored without a range check; showAd applies the 70..120 check when it uses this
            // value.
            this.defaultIconSize = iconSize;

            // SDK logging is set to debug in test mode and turned off otherwise.
            if (AppEnv.isTestMode()) {
                OblatecSDK.setLogLevel(LogLevel.Debug);
            } else {
                OblatecSDK.setLogLevel(LogLevel.None);
            }

            // The listener is registered before OblatecSDK.initialize so that its callbacks are in
            // place when initialization finishes.
            OblatecSDK.setOnInitializationListener(new SdkInitializationListener() {
                @Override
                public void onInitializationSucceed() {
                    DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    // With no stored activity, no ads are created here; a later setActivity
                    // creates them because it checks isInitialized.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            onSdkReady();
                        });
                    }
                    Tracker.getInstance().track(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                }

                @Override
                public void onInitializationFailed(int errorCode, String errorMessage) {
                    DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + errorCode + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + errorMessage);
                    Tracker.getInstance().track(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                }

                // Runs on the activity's UI thread through runOnUiThread. Exceptions from
                // createAds are not caught on this path.
                private void onSdkReady() {
                    createAds();
                }
            });

            OblatecSDK.initialize(context, applicationKey);
        } catch (Exception e) {
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            if (AppEnv.isTestMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the pause lifecycle event to the SDK; any Throwable is swallowed and printed only
     * in test mode, and onResume does the same.
     */
    public void onPause() {
        try {
            OblatecSDK.onPause();
        } catch (Throwable throwable) {
            if (AppEnv.isTestMode()) {
                throwable.printStackTrace();
            }
        }
    }

    public void onResume() {
        try {
            OblatecSDK.onResume();
        } catch (Throwable throwable) {
            if (AppEnv.isTestMode()) {
                throwable.printStackTrace();
            }
        }
    }

    // Stores the activity and creates the ads if the SDK is already initialized
    public void setActivity(Activity activity) {
        // Any Throwable, including one from createAds, is silently dropped.
        try {
            // The check compares references. Passing the same activity keeps adsCreated, so the
            // createAds call below returns at once.
            if (activity != this.activity) {
                this.activity = activity;
                adsCreated = false;
            }

            if (OblatecSDK.isInitialized()) {
                createAds();
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * Each call returns a new listener, and createAds makes one per ad unit. Every listener sends
     * its events to whatever callback holds when the event fires.
     */
    public final AdListener createAdListener() {
        DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        return new AdListener() {
            @Override
            public void onShow() {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            }

            @Override
            public void onShowFailed(String adUnitId, AdUnit.ErrorShowReason errorShowReason, String adLoadErrorData) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + errorShowReason + " \n " + adLoadErrorData);

                // The show failure is reported with an AdError; the reason and the load error data
                // are only logged.
                if (getCallback() != null) {
                    AdError ad = new AdError();
                    ad.setErrorMessage(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    ad.setErrorCode(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    getCallback().onFailed(ad);
                }
            }

            @Override
            public void onMute(boolean muted) {

            }

            @Override
            public void onAvailabilityChanged(boolean availability, AdData adData) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + availability);
            }

            @Override
            public void onPause(AdUnit.StateChangeReason stateChangeReason) {
            }

            @Override
            public void onResume(AdUnit.StateChangeReason stateChangeReason) {
            }

            @Override
            public void onClose(AdUnit.CloseReason closeReason) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + closeReason);

                // A close of any reason is reported as onHide.
                if (getCallback() != null)
                    getCallback().onHide();
            }

            @Override
            public void onRewardedPopupAppear() {

            }

            @Override
            public void onRewardedPopupClosed(AdUnit.CloseReason closeReason) {

            }

            @Override
            public void onReward(float reward) {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onImpression(ImpressionData impressionData) {
                // Collects seven fields of the impression under fixed keys and sends them as one
                // tracker event, then logs the impression.
                HashMap<String, Object> params = new HashMap<>();
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), impressionData.getPayableAmount());
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), impressionData.getCountry());
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), impressionData.getCustomTag());
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), impressionData.getPlacementID());
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), impressionData.getPlacementType());
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), impressionData.getTransactionID());
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), impressionData.getSessionID());
                Tracker.getInstance().track(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), params);
                DebugLog.log(impressionData.toString());
            }
        };
    }

    /**
     * Creates each configured ad type for the stored activity with its own listener and skips
     * empty ids. adsCreated becomes true even when no id was set. Exceptions from the SDK create
     * calls reach the caller, where setActivity and showAd catch them.
     */
    public final void createAds() {
        if (adsCreated) {
            return;
        }

        if (!TextUtils.isEmpty(this.iconAdUnitId)) {
            OblatecAdManager.INSTANCE.createAudioIconAd(activity, createAdListener(), this.iconAdUnitId);
        }

        if (!TextUtils.isEmpty(this.bannerAdUnitId)) {
            OblatecAdManager.INSTANCE.createAudioBannerAd(activity, createAdListener(), this.bannerAdUnitId);
        }

        if (!TextUtils.isEmpty(this.rewardedIconAdUnitId)) {
            OblatecAdManager.INSTANCE.createRewardedAudioIconAd(activity, createAdListener(), this.rewardedIconAdUnitId);
        }

        if (!TextUtils.isEmpty(this.rewardedBannerAdUnitId)) {
            OblatecAdManager.INSTANCE.createRewardedAudioBannerAd(activity, createAdListener(), this.rewardedBannerAdUnitId);
        }
        adsCreated = true;
    }

    /**
     * The zero arguments count as explicit values in showAd: position 0,0 is applied, and size 0
     * is out of range, so defaultIconSize is used.
     */
    public void showBanner(Activity activity, AdCallbacks callbacks) {
        DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        showAd(activity, 2, 0, 0, 0, callbacks);
    }

    /**
     * Pass negative posX or posY to use the defaults from initialize, and an iconSize outside
     * 70..120 to use defaultIconSize.
     */
    public void showIcon(Activity activity, int posX, int posY, int iconSize, AdCallbacks callbacks) {
        DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        showAd(activity, 1, posX, posY, iconSize, callbacks);
    }

    public void showRewardedBanner(Activity activity, AdCallbacks callbacks) {
        DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        showAd(activity, 4, 0, 0, 0, callbacks);
    }

    public void showRewardedIcon(Activity activity, int posX, int posY, int iconSize, AdCallbacks callbacks) {
        DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        showAd(activity, 3, posX, posY, iconSize, callbacks);
    }

    /**
     * Type codes are 1 for icon, 2 for banner, 3 for rewarded icon and 4 for rewarded banner; any
     * other code fails through callbacks.onFailed.
     */
    public final void showAd(Activity activity, int type, int posX, int posY, int iconSize, AdCallbacks callbacks) {
        try {
            // A different activity clears adsCreated, so the ads are created again below for the
            // new activity.
            if (this.activity != activity) {
                this.activity = activity;
                adsCreated = false;
            }
            // Stored before the initialization check, so the listeners use these callbacks even
            // when this call returns early.
            this.callback = callbacks;

            // When the SDK is not initialized the call only logs; callbacks.onFailed is not
            // called.
            if (!OblatecSDK.isInitialized()) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                return;
            }

            if (!adsCreated) {
                createAds();
            }

            // Each branch picks the unit id for its type. An empty id calls onFailed with an
            // AdError and returns before any SDK call.
            String adUnit = "";
            if (type == 1) {
                if (TextUtils.isEmpty(this.iconAdUnitId)) {
                    if (callbacks != null) {
                        AdError ad = new AdError();
                        ad.setErrorMessage(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                        ad.setErrorCode(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                        callbacks.onFailed(ad);
                    }
                    DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    return;
                }
                adUnit = this.iconAdUnitId;
            } else if (type == 2) {
                if (TextUtils.isEmpty(this.bannerAdUnitId)) {
                    if (callbacks != null) {
                        AdError ad = new AdError();
                        ad.setErrorMessage(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                        ad.setErrorCode(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                        callbacks.onFailed(ad);
                    }
                    DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    return;
                }
                adUnit = this.bannerAdUnitId;
            } else if (type == 3) {
                if (TextUtils.isEmpty(this.rewardedIconAdUnitId)) {
                    if (callbacks != null) {
                        AdError ad = new AdError();
                        ad.setErrorMessage(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                        ad.setErrorCode(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                        callbacks.onFailed(ad);
                    }
                    DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    return;
                }
                adUnit = this.rewardedIconAdUnitId;
            } else if (type == 4) {
                if (TextUtils.isEmpty(this.rewardedBannerAdUnitId)) {
                    if (callbacks != null) {
                        AdError ad = new AdError();
                        ad.setErrorMessage(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                        ad.setErrorCode(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                        callbacks.onFailed(ad);
                    }
                    DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    return;
                }
                adUnit = this.rewardedBannerAdUnitId;
            } else {
                if (callbacks != null) {
                    AdError ad = new AdError();
                    ad.setErrorMessage(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    ad.setErrorCode(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    callbacks.onFailed(ad);
                }
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                return;
            }

            // The ad is shown only when the SDK reports it available; otherwise the callbacks get
            // onFailed.
            if (OblatecAdManager.INSTANCE.isAdAvailable(adUnit)) {
                // Each coordinate is replaced on its own. Example: posX 30 and posY -1 gives (30,
                // this.iconPosY); both negative uses both defaults. The anchor is always
                // BottomLeft.
                if (posX >= 0 || posY >= 0) { //override from call
                    OblatecAdManager.INSTANCE.setIconPosition(adUnit, AdPosition.IconPosition.BottomLeft, posX >= 0 ? posX : iconPosX, posY >= 0 ? posY : this.iconPosY);
                } else {
                    OblatecAdManager.INSTANCE.setIconPosition(adUnit, AdPosition.IconPosition.BottomLeft, iconPosX, this.iconPosY);
                }

                // Only 70..120 inclusive is accepted. A size of 150 falls back to defaultIconSize,
                // and if that is also out of range no size is set for the unit.
                if (iconSize >= 70 && iconSize <= 120) {
                    OblatecAdManager.INSTANCE.setIconSize(adUnit, iconSize);
                } else {
                    if (this.defaultIconSize >= 70 && this.defaultIconSize <= 120) {
                        OblatecAdManager.INSTANCE.setIconSize(adUnit, this.defaultIconSize);
                    }
                }

                OblatecAdManager.INSTANCE.showAd(adUnit);
            } else {
                if (callbacks != null) {
                    AdError ad = new AdError();
                    ad.setErrorMessage(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    ad.setErrorCode(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    callbacks.onFailed(ad);
                }
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + adUnit + StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            }
        } catch (Throwable throwable) {
            // A Throwable is swallowed here and printed only in test mode; the callbacks are not
            // told about it.
            if (AppEnv.isTestMode()) {
                throwable.printStackTrace();
            }
        }

    }

    /**
     * Read by the listeners each time an event fires, so they always see the latest showAd
     * callbacks.
     */
    private AdCallbacks getCallback() {
        return callback;
    }

    private Activity getActivity() {
        return activity;
    }
}
