// Stand-in for the Kwai ad SDK's event trackers: each tracker records and logs what it is given.
package com.kwai.network.core

import android.util.Log
import org.json.JSONObject
import java.util.Collections

interface EventTracker {
    fun trackEvent(eventId: String, data: JSONObject)
}

class EventTrackerImpl(val name: String) : EventTracker {
    /** One tracked event: the tracker's name, the event id and what came with it. */
    data class Event(val tracker: String, val eventId: String, val data: String)

    override fun trackEvent(eventId: String, data: JSONObject) = record(eventId, data.toString())
    fun report(eventId: String, data: JSONObject) = record(eventId, data.toString())
    fun report(eventId: String, message: String) = record(eventId, message)
    fun trackJson(eventId: String, data: JSONObject) = record(eventId, data.toString())
    fun trackMessage(eventId: String, message: String) = record(eventId, message)

    private fun record(eventId: String, data: String) {
        events.add(Event(name, eventId, data))
        Log.i("EventTracker", "$name $eventId $data")
    }

    companion object {
        /** Every event tracked so far, by all trackers, in order. */
        @JvmField
        val events: MutableList<Event> = Collections.synchronizedList(ArrayList())
    }
}

object AllianceEventRegistry {
    val eventTracker: EventTracker = EventTrackerImpl("event")
    val crashTracker: EventTracker = EventTrackerImpl("crash")
    val adLogTracker: EventTracker = EventTrackerImpl("adLog")
    val networkTracker: EventTracker = EventTrackerImpl("network")
    val showStartReporter = EventTrackerImpl("showStart")
    val showFinishReporter = EventTrackerImpl("showFinish")
    val eventLogger: EventTracker = AllianceEventLoggerImpl("eventLogger")

    fun getTracker(): EventTracker = eventTracker
}

typealias AllianceEventTracker = AllianceEventRegistry
