// Stand-in for the Kwai ad SDK's page event tracker: records the events in AllianceEventRegistry.
package com.kwai.network.core

import org.json.JSONObject

object TrackerProvider {
    @JvmStatic fun getInstance() = this

    fun trackShowFailed(trackId: String?, msg: String?) = trackEvent(trackId, "showFailed", msg)

    @JvmOverloads
    fun trackEvent(trackId: String?, name: String, msg: String? = null) =
        (AllianceEventRegistry.eventTracker as EventTrackerImpl).report(name, JSONObject().put("track_id", trackId).put("msg", msg))
}
