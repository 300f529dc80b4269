// Stand-in for the reward a MAX rewarded ad grants (see com/applovin/sdk/AppLovinSdk.java).
package com.applovin.mediation;

public interface MaxReward {
}
