/*
 * Serializable tracking event header; every field except the timestamp, serialized as time, has a
 * default.
 */
package com.linkedin.audiencenetwork.core.tracking

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class EventHeader(
    val memberId: Int = 0,
    val service: String = "",
    val guid: String = "",
    @SerialName("time") val timestampInMillis: Long,
    val server: String = ""
)
