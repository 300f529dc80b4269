// Stand-in for the Kwai ad SDK's interstitial API: the load config (listeners) and the request.
package com.kwai.network.core

import adrequest.AdRequest
import events.AdInteractionListener
import events.AdLoadListener
import interstitial.InterstitialAd

object AdApi {
    class Config(val loadListener: AdLoadListener<InterstitialAd>?) {
        var adListener: AdInteractionListener? = null
    }

    class Request(slotId: String) : AdRequest(slotId) {
        val extras: MutableMap<String, Any?> get() = params
    }
}
