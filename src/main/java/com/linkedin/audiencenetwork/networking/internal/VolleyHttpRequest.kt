/*
 * Adapts an HttpRequest to a Volley request: the body, content type and headers come from the
 * HttpRequest, and the response bytes are converted into the type the caller asked for. Volley
 * calls parseNetworkResponse first, then deliverResponse or deliverError. Both delivery methods
 * launch a new coroutine on the IO context to reach the listener. The init block installs the
 * custom retry policy only when the request asks for retries, and the empty error lambda passed to
 * Request is bypassed because deliverError is overridden.
 */
package com.linkedin.audiencenetwork.networking.internal

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Volley [Request] that executes an [HttpRequest]
 */
@Suppress("LongParameterList")
internal class VolleyHttpRequest<T>(
    private val request: HttpRequest,
    private val listener: HttpResponseListener<T>,
    private val responseClass: Class<T>,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler?,
    private val logger: Logger?,
    private val gson: Gson,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    telemetryService: TelemetryService
) : Request<HttpResponse<T>>(request.method.ordinal, request.url, { }) {

    // The contentBlock runs on each call and is encoded in the platform default charset; a missing
    // body or block gives an empty array.
    override fun getBody(): ByteArray =
        request.body?.contentBlock?.invoke()?.toByteArray(Charset.defaultCharset()) ?: byteArrayOf()

    // Falls back to Volley's default content type when the body sets none.
    override fun getBodyContentType(): String = request.body?.contentType ?: super.getBodyContentType()

    // Returns the HttpRequest's own map, so Volley sends whatever headers it holds at send time.
    override fun getHeaders(): MutableMap<String, String> = request.headers

    override fun deliverError(error: VolleyError?) {
        CoroutineScope(ioCoroutineContext).launch {
            // A null error produces no callback at all.
            if (error != null) {
                @Suppress("MagicNumber")
                val statusCode: Int? = error.networkResponse?.statusCode
                // With a response, such as a 503, the code goes to the two-argument onFailure;
                // errors with no response use the one-argument form.
                statusCode?.let { listener.onFailure(error.stackTraceToString(), it) }
                    ?: listener.onFailure(error.stackTraceToString())
            }
        }
    }

    // A null response, or any exception thrown while parsing, becomes a ParseError; exceptions are
    // also passed to the exception handler.
    override fun parseNetworkResponse(response: NetworkResponse?): Response<HttpResponse<T>> = try {
        var parseResponse: Response<HttpResponse<T>>? = null

        response?.let {
            logger?.debug(TAG, { "parseNetworkResponse() called; response: ${it.data}" })

            // This can be null, for example for an empty JSONObject body, and is still wrapped as
            // a success.
            val parsedResponse = parseNetworkResponse(it, responseClass)

            parseResponse = Response.success(
                HttpResponse(
                    statusCode = response.statusCode,
                    headers = response.headers,
                    body = parsedResponse
                ),
                HttpHeaderParser.parseCacheHeaders(response)
            )
        }

        // Reached only when the response was null.
        parseResponse ?: Response.error(ParseError(response))
    } catch (e: Exception) {
        liUncaughtExceptionHandler?.reportNonFatalAndThrowInDebug(TAG, throwable = e)
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: HttpResponse<T>) {
        CoroutineScope(ioCoroutineContext).launch {
            listener.onSuccess(response)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun parseNetworkResponse(response: NetworkResponse, responseClass: Class<T>): T? = when {
        responseClass.isInstance("") -> {
            logger?.debug(TAG, { "Parsing response as String" })
            String(response.data) as? T
        }
        responseClass.isInstance(JSONObject()) -> {
            logger?.debug(TAG, { "Parsing response as JSONObject" })
            val stringData = String(response.data)
            // Returns null for an empty body, because JSONObject would throw on empty text.
            if (stringData.isNotEmpty()) JSONObject(stringData) as? T else null
        }
        DataModel::class.java.isAssignableFrom(responseClass) -> {
            logger?.debug(TAG, {
                "Parsing response as ${responseClass.simpleName}} data model"
            })
            gson.fromJson(String(response.data), responseClass)
        }
        ByteArray::class.java.isAssignableFrom(responseClass) -> {
            logger?.debug(TAG, { "Parsing response as ByteArray" })

            @Suppress("SpreadOperator")
            (response.data as T)
        }
        else -> {
            logger?.debug(TAG, { "Parsing response as ByteArrayInputStream" })
            ByteArrayInputStream(response.data) as T
        }
    }

    init {
        // Without this flag, Volley's default retry policy stays in place.
        if (request.shouldRetryRequest) {
            retryPolicy = VolleyRetryPolicy(telemetryService = telemetryService)
            setShouldRetryConnectionErrors(true)
            setShouldRetryServerErrors(true)
        }
    }

    companion object {
        private const val TAG = "VolleyHttpRequest"
    }

}
