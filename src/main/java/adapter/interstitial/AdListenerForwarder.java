/*
 * Relays interstitial ad events from the Kwai AdInteractionListener callbacks to an AppLovin
 * MaxInterstitialAdapterListener. Each callback first writes its name to the AdLogger and then
 * calls the matching AppLovin method: click to clicked, close to hidden, show to displayed, and a
 * show failure to display-failed with a MaxAdapterError. Both collaborators are fixed at
 * construction.
 */
package adapter.interstitial;

import androidx.annotation.NonNull;

import logging.AdLogger;

import errors.KwaiError;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;

import events.AdInteractionListener;

/**
 * Forwards Kwai Ad Events to AppLovin
 */
public class AdListenerForwarder implements AdInteractionListener {


    /**
     * Logger for forwarded events
     */
    private final AdLogger logger;

    /**
     * AppLovin interstitial listener
     */
    private final MaxInterstitialAdapterListener listener;

    /**
     * Neither argument is checked here; a null one surfaces as a NullPointerException on the first
     * event.
     */
    public AdListenerForwarder(@NonNull AdLogger logger,
                               @NonNull MaxInterstitialAdapterListener listener) {
        this.logger = logger;
        this.listener = listener;
    }

    @Override
    public void onAdClick() {
        logger.logInfo("onAdClick");
        listener.onInterstitialAdClicked();
    }

    @Override
    public void onAdClose() {
        logger.logInfo("onAdClose");
        listener.onInterstitialAdHidden();
    }

    /**
     * Only logged: no AppLovin listener method is called for play completion.
     */
    @Override
    public void onAdPlayComplete() {
        logger.logInfo("onAdPlayComplete");
    }

    @Override
    public void onAdShow() {
        logger.logInfo("onAdShow");
        listener.onInterstitialAdDisplayed();
    }

    @Override
    public void onAdShowFailed(@NonNull KwaiError error) {
        logger.logInfo("onAdShowFailed" + " code = " + error.getCode() + " error message = " + error);
        // The Kwai code and message pass into the MaxAdapterError unchanged.
        listener.onInterstitialAdDisplayFailed(new MaxAdapterError(error.getCode(), error.getMsg()));
    }
}
