// Stand-in for MAX's rewarded ad, one per ad unit (see com/applovin/sdk/AppLovinSdk.java and
// FullscreenAd.java). A shown ad rewards the user before it is hidden.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, "REWARDED");
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        this.rewardedListener = listener;
    }

    @Override
    void onShown(MaxAd ad) {
        if (rewardedListener != null) {
            rewardedListener.onUserRewarded(ad, new Reward());
        }
    }

    /** No reward is set up for the unit: the default, empty label and amount 0. */
    private static final class Reward implements MaxReward {
        @Override
        public String toString() {
            return "MaxReward{amount=0, label=}";
        }
    }
}
