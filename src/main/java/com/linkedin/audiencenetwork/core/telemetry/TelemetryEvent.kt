/*
 * Holds one serializable telemetry record whose timestampInMillis is serialized under the name
 * timestamp.
 */
package com.linkedin.audiencenetwork.core.telemetry

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * buildType and variant take their defaults from TelemetryEventConstants when each event is built,
 * so later changes there don't alter existing events.
 */
@Serializable
internal data class TelemetryEvent(
    val type: TelemetryEventType,
    val severity: TelemetryEventSeverity,
    @SerialName("timestamp")
    val timestampInMillis: Long,
    val description: String? = null,
    val buildType: SdkBuildType? = TelemetryEventConstants.sdkBuildType,
    val variant: SdkVariant? = TelemetryEventConstants.sdkVariant
)
