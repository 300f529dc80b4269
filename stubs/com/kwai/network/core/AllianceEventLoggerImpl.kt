// Stand-in for the Kwai ad SDK's event logger: an event tracker that also takes logEvent.
package com.kwai.network.core

import org.json.JSONObject

class AllianceEventLoggerImpl(name: String) : EventTracker by EventTrackerImpl(name) {
    fun logEvent(eventId: String, data: JSONObject) = trackEvent(eventId, data)
}
