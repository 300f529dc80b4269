/*
 * Lists the build types that telemetry events report; the default is PRODUCTION.
 */
package com.linkedin.audiencenetwork.core.telemetry

internal enum class SdkBuildType {
    DEVELOPMENT,
    PRODUCTION
}
