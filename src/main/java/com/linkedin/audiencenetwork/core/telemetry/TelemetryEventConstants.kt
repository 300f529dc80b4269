/*
 * Holds the process-wide, mutable variant and build type that new telemetry events use as
 * defaults.
 */
package com.linkedin.audiencenetwork.core.telemetry

internal object TelemetryEventConstants {
    var sdkVariant = SdkVariant.THIRD_PARTY
    var sdkBuildType = SdkBuildType.PRODUCTION
}
