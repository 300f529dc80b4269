/*
 * Serializable event identity; eventName and topicName must be given, and sdkId is serialized
 * under the key appId.
 */
package com.linkedin.audiencenetwork.core.tracking

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EventInfo(
    @SerialName("appId") val sdkId: String = "com.linkedin.android.LinkedinAudienceNetwork",
    val eventName: String,
    val topicName: String
)
