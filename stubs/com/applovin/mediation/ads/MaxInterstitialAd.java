// Stand-in for MAX's interstitial ad (see com/applovin/sdk/AppLovinSdk.java and FullscreenAd.java).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId, "INTER");
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }
}
