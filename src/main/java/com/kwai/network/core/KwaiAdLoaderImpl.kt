/*
 * Both public loads use one generic load that differs only in the reward flag and in how a
 * returned KNAdInfo becomes the ad. On success, a session is created and registered in
 * AdSessionRegistry, then wrapped in InterstitialAdImpl or RewardAdWrapper.
 */
package com.kwai.network.core

import aderror.ErrorCode
import adloader.AdLoader
import adrequest.AdRequest
import com.kwai.network.framework.adCommon.model.KNAdInfo
import events.AdLoadListener
import requestconfig.KwaiRequestConfig

/**
 * The ad loader: writes the request id under the request's key, sends the request through
 * AdRequestLoader, makes the session and the ad object and answers the load listener.
 */
class KwaiAdLoaderImpl(private val requestConfig: KwaiRequestConfig) : AdLoader {

    override fun loadInterstitialAd(config: AdApi.Config, request: AdApi.Request) =
        load(request, false, config.loadListener) { InterstitialAdImpl(AdSessionRegistry.add(AdSession(it, config, request))) }

    override fun loadRewardAd(config: RewardAdApi.Config, request: RewardAdApi.Request) =
        load(request, true, config.loadListener) { RewardAdWrapper(AdSessionRegistry.add(RewardSession(it, config, request))) }

    private fun <T> load(request: AdRequest, isReward: Boolean, listener: AdLoadListener<T>?, adOf: (KNAdInfo) -> T) {
        // The id is generated from the config's userId and stored in params before getRequestKey
        // is called.
        request.params[request.hashCode().toString()] = RequestIdGenerator.generateRequestId(requestConfig.userId)
        val requestId = AdRequestLoader.getRequestKey(request)
        // The same error handler goes to both buildRequest and sendRequest, so a failure on either
        // path reaches the listener as onAdLoadFailed with the slot id. A null listener drops
        // every result.
        val onError: (ErrorCode) -> Unit = { listener?.onAdLoadFailed(request.slotId, it) }
        AdRequestLoader.sendRequest(
            AdRequestLoader.buildRequest(requestId, request, isReward, onError),
            object : ResultCallback<KNAdInfo> {
                override fun onSuccess(result: KNAdInfo) {
                    // The session is built only here, so a failed load leaves nothing in
                    // AdSessionRegistry.
                    listener?.onAdLoadSuccess(request.slotId, adOf(result))
                }
            },
            onError
        )
    }
}
