/*
 * Lists telemetry severity levels, declared in order from INFO through WARNING to CRITICAL.
 */
package com.linkedin.audiencenetwork.core.telemetry

internal enum class TelemetryEventSeverity {
    INFO,
    WARNING,
    CRITICAL
}
