/*
 * Picks a sampling ratio for an event key: an eventRation entry if it lies in 0..1, else a
 * localRations entry in that range, else the caller's default.
 */
package com.kwai.network.core

import com.kwai.network.library.customLogger.intenal.CustomEventRation

internal object CustomLoggerConfig {
    var eventRation: CustomEventRation? = null
    val localRations = HashMap<String, Double>()

    fun getRatio(key: String, default: Float): Float {
        val ration = eventRation?.rationMap?.get(key)
        // Values outside 0..1, such as 1.5, are passed over, so the lookup moves on to the next
        // source.
        if (ration != null && ration >= 0.0 && ration <= 1.0) {
            AdLog.d("CustomLoggerConfig", "getRationByKey eventID:$key ration:$ration")
            return ration.toFloat()
        }
        val localRation = localRations[key]
        if (localRation != null && localRation >= 0.0 && localRation <= 1.0) {
            AdLog.d("CustomLoggerConfig", "getLocalRationByKey eventID:$key ration:$localRation ")
            return localRation.toFloat()
        }
        AdLog.d("CustomLoggerConfig", "getDefaultRatio eventID:$key ration:$default ")
        return default
    }
}
