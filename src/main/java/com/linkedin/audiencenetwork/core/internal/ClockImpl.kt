package com.linkedin.audiencenetwork.core.internal

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.Timestamp
import java.util.TimeZone

/**
 * The Clock interface provides a mockable wrapping for getting the local timestamp.
 */
internal class ClockImpl : Clock {
    /**
     * Epoch milliseconds are paired with the device's current default zone ID, such as
     * "America/New_York", so local time can be rebuilt.
     */
    override fun getCurrentTimestamp(): Timestamp {
        val timestamp = System.currentTimeMillis()
        val timezone = TimeZone.getDefault().id
        return Timestamp(timestamp, timezone)
    }
}
