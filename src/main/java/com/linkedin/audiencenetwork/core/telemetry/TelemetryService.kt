/*
 * The internal telemetry contract: reportEvent collects an event and can send it at once,
 * forceSendEvents flushes, and shutdown stops the service.
 */
package com.linkedin.audiencenetwork.core.telemetry

/**
 * Collects SDK telemetry events and sends them to the server.
 */
internal interface TelemetryService {
    fun reportEvent(event: TelemetryEvent, forceSend: Boolean = false)

    fun forceSendEvents()

    fun shutdown()
}
