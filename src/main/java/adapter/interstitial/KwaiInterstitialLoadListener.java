/*
 * Reports Kwai interstitial load results to an AppLovin MaxInterstitialAdapterListener. Each
 * outcome goes to the BaseLoadListener handler first and only then to AppLovin, so if the base
 * handler throws, AppLovin is never told.
 */
package adapter.interstitial;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.AdLogger;

import errors.KwaiError;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;

import ads.KwaiAd;

import loading.BaseLoadListener;

/**
 * AppLovin Kwai interstitial ad adapter load listener.
 */
public class KwaiInterstitialLoadListener extends BaseLoadListener<KwaiAd> {

    /**
     * Reference to adapter listener
     */
    private final MaxInterstitialAdapterListener listener;

    public KwaiInterstitialLoadListener(@NonNull AdLogger logger,
                                        @NonNull MaxInterstitialAdapterListener adapterListener) {
        super(logger);
        listener = adapterListener;

    }

    @Override
    protected String getNetworkName() {
        return "KwaiInterstitialAd";
    }

    @Override
    public void onAdLoadFailed(@Nullable String adUnitId, @NonNull KwaiError error) {
        // A failure reaches AppLovin as a MaxAdapterError carrying the Kwai code and message
        // unchanged.
        super.onAdLoadFailed(adUnitId, error);
        listener.onInterstitialAdLoadFailed(new MaxAdapterError(error.getCode(), error.getMsg()));
    }

    @Override
    public void onAdLoadSuccess(@Nullable String adUnitId, @NonNull KwaiAd ad) {
        // The loaded ad goes only to the base class; AppLovin is told of success with no ad
        // attached.
        super.onAdLoadSuccess(adUnitId, ad);
        listener.onInterstitialAdLoaded();
    }
}
