/*
 * Turns one action of an ad into tracking requests. It picks the first AdTrackInfo whose action
 * type matches and sends every non-empty URL of that entry through AdRequestSender, with a
 * TrackCallback carrying the ids and params. When nothing was sent, it reports one
 * "alliance_ad_log_failed" event instead.
 */
package com.kwai.network.core

import android.text.TextUtils
import com.kwai.network.framework.adCommon.model.AdTrackInfo
import kotlin.jvm.internal.Ref
import org.json.JSONObject

object AdEventReporter {
    fun reportEvent(
        trackId: String?,
        creativeId: Long?,
        actionType: Int,
        adTrackInfos: List<AdTrackInfo>?,
        paramsMap: Map<String, String>
    ) {
        // Non-positive action types return before anything is logged or reported, so no fallback
        // failure event is sent for them.
        if (actionType <= 0) {
            return
        }

        // Set to true before each send, so the fallback below is skipped once any request goes
        // out. The same Ref is handed to every TrackCallback.
        val urlSent = Ref.BooleanRef()
        urlSent.element = false

        // Only the first track info with a matching action type is reported
        adTrackInfos?.firstOrNull { actionType == it.actionType }?.let { adTrackInfo ->
            adTrackInfo.adTrackUrl?.forEach { adTrackUrl ->
                if (!TextUtils.isEmpty(adTrackUrl.url)) {
                    TrackLogger.log(
                        trackId, "start reportEvent,actionType = $actionType"
                    )
                    urlSent.element = true
                    AdRequestSender.send(
                        AdTrackRequest(adTrackUrl.url), paramsMap, TrackCallback(
                            trackId, actionType, urlSent, paramsMap, creativeId
                        )
                    )
                }
            }
        }

        // Reached with the flag unset when the list is null, no entry matches, or every URL of the
        // match is empty. Each case reports one failure event.
        if (!urlSent.element) {
            TrackLogger.log(trackId, "reportEvent no url actionType = " + actionType)
            // The failure event carries the track and creative ids, with the action type as its
            // "msg" string.
            val event = JSONObject().apply {
                put("track_id", trackId)
                put("creative_id", creativeId)
                put("msg", actionType.toString())
            }
            (AllianceEventRegistry.eventTracker as EventTrackerImpl).report("alliance_ad_log_failed", event)
        }
    }
}
