package com.linkedin.audiencenetwork.core

import com.linkedin.audiencenetwork.core.data.DataModel
import java.util.TimeZone
import kotlin.math.abs
import kotlinx.serialization.Serializable

/**
 * A [DataModel] that holds a point in time in milliseconds together with a time-zone ID.
 */
@Serializable
data class Timestamp(
    val timestampInMillis: Long,
    val timeZone: String = TimeZone.getDefault().id,
) : DataModel {

    /**
     * Gets Timestamp value: local time.
     */
    fun toLocal() = timestampInMillis + TimeZone.getTimeZone(timeZone).getOffset(timestampInMillis)

    /**
     * Gets absolute difference in milliseconds between this [Timestamp] and the given one.
     */
    fun getAbsoluteDifferenceInMillis(anotherTimestamp: Timestamp): Long {
        // Argument order does not matter; both instants are compared in UTC millis, so their time
        // zones play no part.
        return abs(timestampInMillis - anotherTimestamp.timestampInMillis)
    }

    /**
     * Only the instant moves; the zone is kept, so toLocal() may shift by a different amount
     * across a DST change.
     */
    operator fun plus(millis: Long): Timestamp {
        return Timestamp(timestampInMillis + millis, timeZone)
    }

    operator fun minus(millis: Long): Timestamp {
        return Timestamp(timestampInMillis - millis, timeZone)
    }

    /**
     * These comparisons use only timestampInMillis, unlike data-class equals, which also compares
     * timeZone.
     */
    infix fun isLessThan(other: Timestamp): Boolean {
        return timestampInMillis < other.timestampInMillis
    }

    infix fun isGreaterThan(other: Timestamp): Boolean {
        return timestampInMillis > other.timestampInMillis
    }

    infix fun isLessThanOrEqualsTo(other: Timestamp): Boolean {
        return timestampInMillis <= other.timestampInMillis
    }

    infix fun isGreaterThanOrEqualsTo(other: Timestamp): Boolean {
        return timestampInMillis >= other.timestampInMillis
    }
}
