// Stand-in for MAX's rewarded ad listener (see com/applovin/sdk/AppLovinSdk.java).
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
