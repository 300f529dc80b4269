/*
 * Builds and sends interstitial or rewarded-video ad requests, then turns the response into a
 * single ad. buildRequest makes one impression from the request's slot and optional bid floor
 * params. It merges common params and an ad type into an AdNetRequest. sendRequest takes that
 * request, records a crash marker in shared preferences, and hands it to the NetIdcService found
 * through ServiceManager, with an AdResponseCallback attached. The callback clears the marker on
 * both success and failure. It then delivers either the first returned ad or an ErrorCode through
 * the caller's errorAction.
 */
package com.kwai.network.core

import aderror.ErrorCode
import adrequest.AdRequest
import android.text.TextUtils
import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.framework.adCommon.model.KNAdInfo
import com.kwai.network.framework.adCommon.model.KNData
import com.kwai.network.framework.adRequest.info.Impression

object AdRequestLoader {
    /**
     * Looks the key up in the request's own params under the string form of its hashCode, so it
     * finds a value only if one was stored under that same hash; an absent key yields an empty
     * string.
     */
    fun getRequestKey(adRequest: AdRequest): String {
        return adRequest.params[adRequest.hashCode().toString()] as String? ?: ""
    }

    /**
     * When the bidfloor param is not a number, for example "abc", this calls errorAction with
     * BID_FLOOR_ERROR and returns null; a missing or empty bidfloor or bidfloorcur just leaves the
     * impression's default.
     */
    fun buildRequest(requestId: String?, request: AdRequest, isReward: Boolean, errorAction: (ErrorCode) -> Unit): NetIdcService.Request? {
        val impression = Impression()
        impression.slotId = request.slotId
        val extraParams = request.params
        (extraParams["bidfloorcur"] as String?).takeIf { !it.isNullOrEmpty() }?.let { impression.bidFloorCurrency = it }
        (extraParams["bidfloor"] as String?).takeIf { !it.isNullOrEmpty() }?.let { bidFloors ->
            try {
                impression.bidFloor = bidFloors.toDouble()
            } catch (error: Throwable) {
                impression.bidFloor = 0.0
                errorAction(ErrorCode.BID_FLOOR_ERROR)
                // Because let is inline, this return leaves buildRequest itself, so no request is
                // built.
                return null
            }

        }
        val impressions = listOf(impression)
        val bodyRequest = LinkedHashMap<String, Any?>()
        // Common params go in first, so the adType set next overrides any adType key they carry.
        bodyRequest.putAll(ParamsHelper.buildCommon(impressions, requestId, request))
        bodyRequest["adType"] = if (isReward) "KN_REWARD_VIDEO" else "KN_INTERSTITIAL"
        return AdNetRequest().apply {
            url = AdNetPaths.DEFAULT
            bodyRequest.forEach { (key, value) ->
                if (!TextUtils.isEmpty(key)) {
                    params[key] = value
                }
            }
        }
    }

    fun sendRequest(request: NetIdcService.Request?, resultCallback: ResultCallback<KNAdInfo>, errorAction: (ErrorCode) -> Unit) {
        // A null request, which buildRequest returns on a bad bid floor, is dropped without
        // calling either callback.
        if (null == request) return
        // Mark the request start for UnCatchCrashMonitor
        val cacheKey = request.cacheKey()
        AdLog.i("UnCatchCrashMonitor", "logCrashStart Key:ad_net_request Msg:$cacheKey Count:${UnCatchCrashMonitor.crashCount}")
        if (!cacheKey.isNullOrEmpty()) {
            if (!UnCatchCrashMonitor.inited) {
                AdLog.i("UnCatchCrashMonitor", "logCrashStart: not init")
            } else {
                // The crash marker is written only when the monitor is initialised and the request
                // has a non-empty cacheKey; the count logged above is the value before this
                // increment.
                UnCatchCrashMonitor.crashCount++
                try {
                    SpUtils.putString("alliance_sp_config", "ad_net_request", cacheKey)
                    SpUtils.putLong("alliance_sp_config", "time_" + "ad_net_request", System.currentTimeMillis())
                    AdLog.i("UnCatchCrashMonitor", "updateCrashData Key:ad_net_request Count:${UnCatchCrashMonitor.crashCount}")
                } catch (e: Exception) {
                    AdLog.e("UnCatchCrashMonitor", "updateCrashData error", e)
                }
            }
        }
        // If ServiceManager returns no NetIdcService, the request is not sent and neither callback
        // runs.
        ServiceManager.get(NetIdcService::class.java)
                ?.request(request, AdResponseCallback(resultCallback, errorAction, KNData::class.java))
    }

    class AdResponseCallback(private val resultCallback: ResultCallback<KNAdInfo>, private val errorAction: (ErrorCode) -> Unit, cls: Class<KNData>) : NetIdcService.Callback<KNData>(cls) {
        override fun onFailure(request: NetIdcService.Request?, e: Exception?, httpResponse: NetIdcService.Response.HttpResponse) {
            UnCatchCrashMonitor.logCrashEnd("ad_net_request")
            AdLog.d("InterstitialRewardAdNet", "onFailure " + httpResponse.code + ';' + e?.message + ';' + httpResponse.message)
            // The HTTP code and message decide which ErrorCode the caller receives.
            val error = ResponseErrors.toAdError(httpResponse.code, httpResponse.message)
            errorAction(error)
        }

        override fun onSuccess(request: NetIdcService.Request?, data: Any?, httpResponse: NetIdcService.Response.HttpResponse) {
            onResponse(data as KNData?, httpResponse)
        }

        fun onResponse(data: KNData?, httpResponse: NetIdcService.Response.HttpResponse) {
            AdLog.d("InterstitialRewardAdNet", "onResponse : ${data?.llsid}")
            UnCatchCrashMonitor.logCrashEnd("ad_net_request")
            if (data != null) {
                // Only the first ad of the response is used; null data, a null ads list or an
                // empty one all end in NO_FILL.
                val adInfo = data.ads?.firstOrNull()
                if (adInfo != null) {
                    val jsonWriter = AdInfoJsonWriter(adInfo)
                    // Monitoring sees the ad before llsid is copied onto it from the response
                    // envelope.
                    ServiceManager.get(AdDataService::class.java)?.monitor(adInfo, "knAdInfo", jsonWriter)
                    adInfo.llsid = data.llsid
                    resultCallback.onSuccess(adInfo)
                    return
                }
            }
            errorAction(ErrorCode.NO_FILL)
        }
    }
}
