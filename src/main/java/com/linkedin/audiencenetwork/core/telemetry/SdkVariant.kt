/*
 * Lists the SDK variants that telemetry events report; the default is THIRD_PARTY.
 */
package com.linkedin.audiencenetwork.core.telemetry

internal enum class SdkVariant {
    LINKEDIN_FIRST_PARTY,
    THIRD_PARTY,
    CUSTOM
}
