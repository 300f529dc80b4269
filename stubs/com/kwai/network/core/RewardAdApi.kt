// Stand-in for the Kwai ad SDK's reward ad API: the load config (listeners), the request and the ad.
package com.kwai.network.core

import adrequest.AdRequest
import ads.KwaiAd
import events.AdLoadListener

object RewardAdApi {
    class Config(val loadListener: AdLoadListener<RewardAd>?) {
        var adListener: RewardAdListener? = null
    }

    class Request(slotId: String) : AdRequest(slotId) {
        val extras: MutableMap<String, Any?> get() = params
    }

    interface RewardAd : KwaiAd
}
