// Stand-in for the Kwai ad SDK's loader interface: load an interstitial or a reward ad.
package adloader

import com.kwai.network.core.AdApi
import com.kwai.network.core.RewardAdApi

interface AdLoader {
    fun loadInterstitialAd(config: AdApi.Config, request: AdApi.Request)
    fun loadRewardAd(config: RewardAdApi.Config, request: RewardAdApi.Request)
}
