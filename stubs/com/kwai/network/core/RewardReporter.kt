// Stand-in for the Kwai ad SDK's conversion result reporter: records it in AllianceEventRegistry.
package com.kwai.network.core

import org.json.JSONObject

object RewardReporter {
    fun report(isFailed: Boolean, trackId: String?, creativeId: Long?, immediateResult: Boolean, immediateMessage: String?,
               actionEventName: String?, actionEventData: String?, extra: String?) =
        (AllianceEventRegistry.eventTracker as EventTrackerImpl).report("alliance_conversion", JSONObject()
            .put("failed", isFailed).put("track_id", trackId).put("creative_id", creativeId).put("result", immediateResult)
            .put("msg", immediateMessage).put("event", actionEventName).put("data", actionEventData).put("extra", extra))
}
