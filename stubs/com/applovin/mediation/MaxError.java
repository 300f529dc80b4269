// Stand-in for a MAX error (see com/applovin/sdk/AppLovinSdk.java).
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
