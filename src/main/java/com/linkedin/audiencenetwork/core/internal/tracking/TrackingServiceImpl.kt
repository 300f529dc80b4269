/*
 * Sends a tracking event to the server as a JSON POST and suspends until the network layer reports
 * back. send moves to the IO context and builds a request body whose JSON is produced only when
 * its content block runs. It then generates a POST request for the tracking path on the measure
 * authority. Finally it turns the listener-based network call into a cancellable suspension:
 * success resumes with SuccessWithoutData, and failure resumes with a Failure that carries the
 * reason and the HTTP status code.
 */
package com.linkedin.audiencenetwork.core.internal.tracking

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.data.ResultWrapper
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.internal.networking.Routes
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpRequestBody
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.tracking.TrackingEvent
import com.linkedin.audiencenetwork.core.tracking.TrackingEventWrapper
import com.linkedin.audiencenetwork.core.tracking.TrackingService

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement

import org.json.JSONObject

/**
 * Implementation of [TrackingService] instance.
 *
 * @property networkService A [NetworkService] instance that is used to send the tracking events.
 * @property ioCoroutineContext A [CoroutineContext] on which the tracking request is executed.
 */
internal class TrackingServiceImpl(
    private val networkService: NetworkService,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler
) : TrackingService {

    /**
     * Send tracking event.
     *
     */
    override suspend fun <Event: TrackingEvent> send(event: TrackingEventWrapper<Event>): ResultWrapper<Unit> {

        return withContext(ioCoroutineContext) {

            // The lambda is not run here; it serializes the event each time the body content is
            // asked for.
            val httpRequestBody = HttpRequestBody(contentType = "application/json") {
                // Default values are encoded as well.
                val json = Json { encodeDefaults = true }

                // The event body's type is generic, so the serializer carried by the wrapper is
                // passed in explicitly. The event info's serializer is resolved from its static
                // type.
                val eventBodyJson = json.encodeToJsonElement(event.eventBodySerializer, event.eventBody)
                val eventInfoJson = json.encodeToJsonElement(event.eventInfo)

                // Produces one object with exactly two keys, "eventBody" and "eventInfo", holding
                // the two encoded elements.
                buildJsonObject {
                    put("eventBody", eventBodyJson)
                    put("eventInfo", eventInfoJson)
                }.toString()
            }

            // Generate the request
            val request = HttpRequestGenerator.generate(
                            httpMethod = HttpRequest.Method.POST,
                            requestPath = Routes.LINKEDIN_TRACKING_PATH,
                            httpRequestBody = httpRequestBody,
                            liUncaughtExceptionHandler = liUncaughtExceptionHandler,
                            authority = Routes.LINKEDIN_MEASURE_AUTHORITY
                        )

            // Execute the request
            suspendCancellableCoroutine {

                val httpResponseListener = object : HttpResponseListener<JSONObject> {
                    override fun onSuccess(response: HttpResponse<JSONObject>) {
                        // The continuation is resumed only while it is still active, so a call
                        // that was cancelled is not resumed.
                        if(it.isActive) {
                            it.resume(ResultWrapper.SuccessWithoutData, null)
                        }
                    }

                    // The status code goes only into debugData; for example, 500 becomes "HTTP
                    // Status Code: 500".
                    override fun onFailure(reason: String, httpStatusCode: Int) {
                        if(it.isActive) {
                            it.resume(
                                ResultWrapper.Failure(
                                    errorMsg = reason,
                                    debugData = "HTTP Status Code: $httpStatusCode"
                                ),
                                null
                            )
                        }
                    }
                }

                // This call does not return the response. The coroutine stays suspended until a
                // listener callback resumes it or the caller cancels, so if no callback fires,
                // send never returns.
                networkService.execute(
                    request = request,
                    listener = httpResponseListener,
                    responseClass = JSONObject::class.java
                )
            }
        }
    }
}
