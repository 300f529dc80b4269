package com.linkedin.audiencenetwork.core.internal.data

import com.linkedin.audiencenetwork.core.data.DataModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encapsulates the bidderToken, whose JSON form holds the schema version, AdvertisingID and limitedAdTracking
 */
@Serializable
internal data class BidderToken(
    @SerialName("ver") val schemaVersion: String,
    @SerialName("ifa") val advertisingId: String?,
    @SerialName("lmt") val limitAdTracking: String?
) : DataModel {
    /**
     * Written into the "ver" field of every token, so changing it changes the JSON that token
     * readers receive.
     */
    companion object {
        const val SCHEMA_VERSION = "v3"
    }
}
