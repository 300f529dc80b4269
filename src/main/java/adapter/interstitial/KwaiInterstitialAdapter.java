/*
 * Connects MAX's interstitial calls to the Kwai SDK. initialize runs NetIdcInitTask and reports
 * success only when the loader factory is available. loadInterstitialAd builds a new load listener
 * and config for each request and hands them to a new loader. showInterstitialAd reads the ad that
 * listener captured. loadListener and config are the only state shared between load and show, so a
 * show has to follow a load on the same adapter instance; onDestroy clears both.
 */
package adapter.interstitial;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.kwai.network.core.AdApi;
import com.kwai.network.core.KwaiAdLoaderFactory;
import com.kwai.network.core.NetIdcInitTask;

import ads.KwaiAd;
import logging.AdLogger;
import requestconfig.KwaiRequestConfig;

/**
 * The MAX interstitial adapter for Kwai: loads a Kwai interstitial for the placement (with the
 * "bidfloor" / "bidfloorcur" server parameters) and shows it, answering MAX's listener through
 * KwaiInterstitialLoadListener and AdListenerForwarder.
 */
public class KwaiInterstitialAdapter implements MaxInterstitialAdapter {
    private final AdLogger logger = new AdLogger("KwaiInterstitialAdapter");
    @Nullable
    private KwaiInterstitialLoadListener loadListener;
    @Nullable
    private AdApi.Config config;

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener) {
        new NetIdcInitTask().init(activity);
        KwaiAdLoaderFactory factory = new KwaiAdLoaderFactory();
        // The status depends only on isAvailable(), so an available factory reports success even
        // if NetIdcInitTask did nothing visible.
        onCompletionListener.onCompletion(factory.isAvailable() ? InitializationStatus.INITIALIZED_SUCCESS
                : InitializationStatus.INITIALIZED_FAILURE, null);
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        String slotId = parameters.getThirdPartyAdPlacementId();
        logger.logInfo("loadInterstitialAd " + slotId);
        // Each load replaces the previous listener, so show can only reach an ad from the latest
        // load on this instance.
        loadListener = new KwaiInterstitialLoadListener(logger, listener);
        config = new AdApi.Config(loadListener);
        AdApi.Request request = new AdApi.Request(slotId);
        Bundle server = parameters.getServerParameters();
        // Only these two keys are copied, and only when they hold a String. A missing bundle or a
        // value of another type is skipped. For example, server {"bidfloor": "0.5"} gives request
        // params {"bidfloor": "0.5"} and no "bidfloorcur".
        for (String key : new String[]{"bidfloor", "bidfloorcur"}) {
            if (server != null && server.getString(key) != null) {
                request.getParams().put(key, server.getString(key));
            }
        }
        // The load result comes back through loadListener, which was placed into config above.
        new KwaiAdLoaderFactory().createKwaiAdLoaderInstance(new KwaiRequestConfig()).loadInterstitialAd(config, request);
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        KwaiAd ad = loadListener == null ? null : loadListener.getLoadedAd();
        logger.logInfo("showInterstitialAd " + parameters.getThirdPartyAdPlacementId());
        // This fails with AD_NOT_READY when no load has run, when the load has not yet delivered
        // an ad, after onDestroy, or when the ad reports it is not ready.
        if (ad == null || config == null || !ad.isReady()) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }
        // Display events go to this show call's MAX listener. The listener is set on the same
        // config the load used, just before show, so every event after show reaches it.
        config.setAdListener(new AdListenerForwarder(logger, listener));
        ad.show(activity);
    }

    @Override
    public void onDestroy() {
        loadListener = null;
        config = null;
    }
}
