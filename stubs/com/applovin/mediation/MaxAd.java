// Stand-in for a MAX ad (see com/applovin/sdk/AppLovinSdk.java).
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    /** The impression's revenue in USD. */
    double getRevenue();
}
