package com.linkedin.audiencenetwork.core.tracking

import com.linkedin.audiencenetwork.core.data.ResultWrapper

/**
 * Interface to allow sending tracking events.
 */
interface TrackingService {
    /**
     * Takes a tracking event wrapper and sends tracking event.
     *
     * @param event Event wrapper containing event body and tracking intent information.
     */
    suspend fun <Event: TrackingEvent> send(event: TrackingEventWrapper<Event>): ResultWrapper<Unit>
}
