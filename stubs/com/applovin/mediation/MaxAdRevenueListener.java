// Stand-in for MAX's paid-impression listener (see com/applovin/sdk/AppLovinSdk.java).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
