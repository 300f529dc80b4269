package com.linkedin.audiencenetwork.core.tracking

import kotlinx.serialization.SerializationStrategy

/**
 * Tracking Event Wrapper containing the Event Body, Event Info, and serialization strategy.
 *
 * Reminder: EventBody objects must have defined serializers.
 *
 * @param eventBody An object representing the tracking data.
 * @param eventInfo An object that contains information about the event.
 * @param eventBodySerializer The serializer for Event Body needed to serialize the objects.
 */
data class TrackingEventWrapper<Event : TrackingEvent>(
    val eventBody: Event,
    val eventInfo: EventInfo,
    val eventBodySerializer: SerializationStrategy<Event>
)
