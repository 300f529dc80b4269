/*
 * Abstracts the current time as a Timestamp so callers can substitute another source.
 */
package com.linkedin.audiencenetwork.core

/**
 * The source of the current time.
 */
interface Clock {
    fun getCurrentTimestamp(): Timestamp
}
