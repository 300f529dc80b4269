// Stand-in for the Kwai ad SDK's track id suffix: a counter per process.
package com.kwai.network.core

import java.util.concurrent.atomic.AtomicLong

object TrackIdSuffix {
    private val counter = AtomicLong()
    fun next(): Long = counter.incrementAndGet()
}
