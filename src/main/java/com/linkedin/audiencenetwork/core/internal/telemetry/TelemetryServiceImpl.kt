/*
 * Buffers telemetry events in one of three in-memory queues chosen by severity and posts each
 * queue's contents to the server as one JSON batch. reportEvent serializes an event, appends it to
 * its queue, and sends that queue once it reaches its size limit or when forceSend is set.
 * forceSendEvents, which also runs from the app component callback, sends all three queues.
 * Sending happens in a coroutine on the IO context, and a failed batch is put back at the front of
 * its queue. The instance monitor guards every queue change, and reportEvent, sendEvents, the
 * failure callback and shutdown all share it.
 */
package com.linkedin.audiencenetwork.core.internal.telemetry

import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.internal.networking.Routes
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import org.json.JSONObject

import javax.inject.Provider

/**
 * The LanSdkDataProvider sits behind a Provider and is resolved only inside the send coroutine, so
 * each send calls get() off the caller's thread.
 */
internal class TelemetryServiceImpl(
    @ModuleType("CORE_MODULE") private val logger: Logger,
    coreService: CoreService,
    private val networkService: NetworkService,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    private val lanSdkDataProvider: Provider<LanSdkDataProvider>
) : TelemetryService {

    /**
     * Initial capacities match the send limits in reportEvent (15 INFO, 10 WARNING, 5 CRITICAL),
     * but the deques can still grow past them, for example when a failed batch is put back and
     * more events arrive before the next send.
     */
    private val infoEventsBufferQueue = ArrayDeque<JsonObject>(15)
    private val warningEventsBufferQueue = ArrayDeque<JsonObject>(10)
    private val criticalEventsBufferQueue =
        ArrayDeque<JsonObject>(5)

    init {
        // Flush all buffered events whenever an app component callback fires.
        coreService.addAppComponentCallback {
            forceSendEvents()
        }
    }

    /**
     * Logs the reported event at the logger level matching its severity: info, warn or error.
     * reportEvent calls it before the event is queued.
     */
    private fun logEvent(event: TelemetryEvent, forceSend: Boolean) {
        when (event.severity) {
            TelemetryEventSeverity.INFO -> {
                logger.info(TAG) {
                    "reportEvent(forceSend: $forceSend) called for $event"
                }
            }

            TelemetryEventSeverity.WARNING -> {
                logger.warn(TAG) {
                    "reportEvent(forceSend: $forceSend) called for $event"
                }
            }

            TelemetryEventSeverity.CRITICAL -> {
                logger.error(TAG) {
                    "reportEvent(forceSend: $forceSend) called for $event"
                }
            }
        }
    }

    /**
     * Sends all events in [eventsBufferQueue] to the server; does nothing if it is empty.
     */
    @Synchronized
    private fun sendEvents(eventsBufferQueue: ArrayDeque<JsonObject>) {
        if (eventsBufferQueue.isEmpty()) {
            return
        }
        // The batch leaves the queue now, so events reported while it is in flight stay queued
        // for the next send and are neither sent twice nor cleared with it.
        val batch = eventsBufferQueue.toList()
        eventsBufferQueue.clear()
        // Each send creates a new scope on the IO context, so the caller returns right after the
        // queue is cleared and the request runs asynchronously.
        CoroutineScope(ioCoroutineContext).launch {
            val dataProvider = lanSdkDataProvider.get()
            val lanSdkClient = dataProvider.getLanSdkClientInJSONFormat()
            // The events parameter is the batch list's toString, which wraps each JsonObject's
            // JSON text in brackets separated by commas and so forms a JSON array. lanSdkClient
            // comes from the data provider.
            val httpRequest = HttpRequestGenerator.generate(
                httpMethod = HttpRequest.Method.POST,
                requestPath = Routes.LAN_SDK_TELEMETRY_EVENTS_PATH,
                headers = mapOf("X-RestLi-Method" to "action"),
                requestContentType = "application/json",
                queryParameters = mapOf("action" to "submit"),
                bodyParameters = mapOf(
                    "lanSdkClient" to lanSdkClient,
                    "events" to batch.toString(),
                ),
                liUncaughtExceptionHandler = liUncaughtExceptionHandler,
            )
            // The response is parsed as a JSONObject, and the outcome is reported only through the
            // listener below.
            networkService.execute(
                httpRequest,
                object : HttpResponseListener<JSONObject?> {
                    override fun onFailure(reason: String, httpStatusCode: Int) {
                        // The batch is re-inserted at index 0 under the same lock, so the failed
                        // events keep their order ahead of anything queued since. For example, if
                        // 5 CRITICAL events fail while 2 new ones were queued, the queue holds 7,
                        // the next CRITICAL event makes 8, which is at least 5, and all 8 are
                        // sent.
                        synchronized(this@TelemetryServiceImpl) { eventsBufferQueue.addAll(0, batch) }
                        logger.warn(TAG) {
                            "Failed to send events to the server; " +
                                    "reason: $reason, " +
                                    "httpStatusCode: $httpStatusCode"
                        }
                    }

                    override fun onSuccess(response: HttpResponse<JSONObject?>) {
                        logger.debug(TAG) { "onSuccess(response: $response)" }
                        // The batch left the buffer when it was sent. On failure it is put back
                        // at the front and sent again with the next flush, together with anything
                        // added since.
                    }
                },
                JSONObject::class.java,
            )
        }
    }

    /**
     * Sends each of the three queues in turn, INFO, then WARNING, then CRITICAL. Each non-empty
     * queue becomes its own request, and sendEvents skips empty ones.
     */
    override fun forceSendEvents() {
        logger.debug(TAG) { "forceSendEvents() called" }
        logger.debug(TAG) {
            "Dispatching ${infoEventsBufferQueue.size} INFO events to the server"
        }
        sendEvents(infoEventsBufferQueue)
        logger.debug(TAG) {
            "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server"
        }
        sendEvents(warningEventsBufferQueue)
        logger.debug(TAG) {
            "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server"
        }
        sendEvents(criticalEventsBufferQueue)
    }

    /**
     * Synchronized so the append and the threshold check see a consistent queue. sendEvents is
     * synchronized on the same instance and the monitor is reentrant, so calling it here does not
     * block.
     */
    @Synchronized
    override fun reportEvent(event: TelemetryEvent, forceSend: Boolean) {
        logEvent(event, forceSend)
        // The event is encoded once here, and the queues hold this JSON rather than TelemetryEvent
        // objects, so sendEvents sends it unchanged.
        val json: JsonObject = Json.encodeToJsonElement(TelemetryEvent.serializer(), event).jsonObject
        when (event.severity) {
            TelemetryEventSeverity.INFO -> {
                infoEventsBufferQueue.add(json)
                // The 15th buffered INFO event triggers a send of all 15; the queue then starts
                // again from empty.
                if (infoEventsBufferQueue.size >= 15 ||
                    forceSend
                ) {
                    logger.debug(TAG) {
                        "Dispatching ${infoEventsBufferQueue.size} INFO events to the server"
                    }
                    sendEvents(infoEventsBufferQueue)
                }
            }

            TelemetryEventSeverity.WARNING -> {
                warningEventsBufferQueue.add(json)
                // Follows the same rule as INFO with a limit of 10, so forceSend sends even a
                // single queued WARNING event.
                if (warningEventsBufferQueue.size >= 10 ||
                    forceSend
                ) {
                    logger.debug(TAG) {
                        "Dispatching ${warningEventsBufferQueue.size} " +
                                "WARNING events to the server"
                    }
                    sendEvents(warningEventsBufferQueue)
                }
            }

            TelemetryEventSeverity.CRITICAL -> {
                criticalEventsBufferQueue.add(json)
                // CRITICAL events use the smallest limit, 5, so they leave the buffer sooner than
                // INFO or WARNING events.
                if (criticalEventsBufferQueue.size >= 5 ||
                    forceSend
                ) {
                    logger.debug(TAG) {
                        "Dispatching ${criticalEventsBufferQueue.size} " +
                                "CRITICAL events to the server"
                    }
                    sendEvents(criticalEventsBufferQueue)
                }
            }
        }
    }

    /**
     * Drops every buffered event without sending it. The clearing runs in a coroutine on the IO
     * context, so it may happen after shutdown returns.
     */
    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG) { "shutdown() called" }
            synchronized(this@TelemetryServiceImpl) {
                infoEventsBufferQueue.clear()
                warningEventsBufferQueue.clear()
                criticalEventsBufferQueue.clear()
            }
        }
    }

    companion object {
        /**
         * Tag passed to every logger call in this class.
         */
        private const val TAG = "TelemetryServiceImpl"
    }
}
