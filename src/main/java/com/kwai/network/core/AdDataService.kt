/*
 * Declares the monitor entry point. It takes the data, a data-type key and an optional interceptor
 * that is handed a JSONObject, and it sits beside the shared sampling Random.
 */
package com.kwai.network.core

import org.json.JSONObject
import java.util.Random

/** The data-monitor service, looked up through ServiceManager; AdDataMonitorImpl implements it. */
interface AdDataService {
    fun monitor(data: Any?, dataTypeKey: String, interceptor: ((JSONObject) -> Unit)?)

    /**
     * Implementations that do not override this always report that they are available.
     */
    fun isAvailable(): Boolean = true
}

/** The one random source for the monitor's sampling (by checkpoint percent and rule sampleRate). */
object DataMonitorSampler {
    val random = Random()
}
