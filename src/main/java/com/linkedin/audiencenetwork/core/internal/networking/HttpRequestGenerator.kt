/*
 * Builds HttpRequest objects for the SDK's REST calls from a path, headers, content types and
 * parameters. The public generate method picks generateGetRequest or generatePostRequest by HTTP
 * method. Both first call generateHttpRequest, which builds an https URL on the given authority or
 * Routes.LINKEDIN_HOST and fills in default headers; each then sets the method on the result. POST
 * also adds a method-override header and a body, either the supplied HttpRequestBody or one built
 * by generateRequestBody. Most header and body choices compare requestPath with path constants in
 * Routes, so a new path may need adding to those checks.
 */
package com.linkedin.audiencenetwork.core.internal.networking

import android.net.Uri
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpRequest.Method
import com.linkedin.audiencenetwork.core.networking.HttpRequestBody
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state of its own; each call reads Routes.LINKEDIN_HOST at call time, so the default
 * host depends on whether updateLinkedInHost ran first.
 */
internal object HttpRequestGenerator {
    private fun generateGetRequest(
        requestPath: String,
        headers: Map<String, String> = emptyMap(),
        requestContentType: String,
        responseContentType: String,
        queryParameters: Map<String, String>,
        authority: String?,
        shouldRetryRequest: Boolean
    ): HttpRequest =
        generateHttpRequest(
            requestPath = requestPath,
            headers = headers,
            requestContentType = requestContentType,
            responseContentType = responseContentType,
            queryParameters = queryParameters,
            authority,
            shouldRetryRequest = shouldRetryRequest
        ).also {
            // generateHttpRequest never sets a method, so it is assigned here after the request is
            // built.
            it.method = Method.GET
        }

    private fun generateHttpRequest(
        requestPath: String,
        headers: Map<String, String> = emptyMap(),
        requestContentType: String,
        responseContentType: String,
        queryParameters: Map<String, String>,
        authority: String?,
        shouldRetryRequest: Boolean
    ): HttpRequest {
        // appendQueryParameter escapes each key and value; a value "a b" is sent as "a%20b".
        val encodedUrl = Uri.Builder()
            .scheme(Routes.HTTPS_SCHEME)
            .encodedAuthority(authority ?: Routes.LINKEDIN_HOST)
            .encodedPath(requestPath).apply {
                queryParameters.forEach { (key, value) -> appendQueryParameter(key, value) }
            }.build()
            .toString()

        // Defaults are written first and caller headers last, so a caller-supplied Content-Type or
        // Accept replaces the default.
        return HttpRequest(encodedUrl).apply {
            // Content-Type is left out for the token, proxy-models and telemetry paths; for
            // example, a GET to AUTH_TOKEN_PATH gets only the protocol-version and Accept headers,
            // plus any caller headers.
            if (requestPath != Routes.AUTH_TOKEN_PATH && requestPath != Routes.ODP_PROXY_GRAPH_MODELS_PATH && requestPath != Routes.LAN_SDK_TELEMETRY_EVENTS_PATH)
                this.headers[Routes.REQUEST_CONTENT_TYPE_KEY] = requestContentType
            this.headers[Routes.RESTLI_PROTOCOL_VERSION_KEY] = Routes.RESTLI_PROTOCOL_VERSION_VALUE
            // Unlike Content-Type, Accept is left out only for the proxy-models path.
            if (requestPath != Routes.ODP_PROXY_GRAPH_MODELS_PATH)
                this.headers[Routes.RESPONSE_CONTENT_TYPE_KEY] = responseContentType

            headers.forEach { (key, value) -> this.headers[key] = value }

            this.shouldRetryRequest = shouldRetryRequest
        }
    }

    private fun generatePostRequest(
        requestPath: String,
        headers: Map<String, String> = emptyMap(),
        requestContentType: String,
        responseContentType: String,
        queryParameters: Map<String, String>,
        bodyParameters: Map<String, String>,
        // A non-null httpRequestBody is used as is instead of a body generated from requestContentType and
        // bodyParameters.
        httpRequestBody: HttpRequestBody? = null,
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        authority: String?,
        shouldRetryRequest: Boolean
    ): HttpRequest = generateHttpRequest(requestPath, headers, requestContentType, responseContentType, queryParameters, authority, shouldRetryRequest).also {
        it.method = Method.POST

        // For every path except the three excluded from Content-Type, the POST carries
        // X-HTTP-Method-Override: GET, so the server is asked to treat it as a GET while the
        // parameters travel in the body.
        if (requestPath != Routes.AUTH_TOKEN_PATH && requestPath != Routes.ODP_PROXY_GRAPH_MODELS_PATH && requestPath != Routes.LAN_SDK_TELEMETRY_EVENTS_PATH)
            it.headers[Routes.HTTP_METHOD_OVERRIDE_KEY] = "GET"

        // When a body is supplied, bodyParameters are not used, but requestContentType may already
        // have been set as the Content-Type header.
        it.body = httpRequestBody ?: generateRequestBody(requestPath, requestContentType, bodyParameters, liUncaughtExceptionHandler)
    }

    /**
     * Returns the body as a lambda, so the text is produced only when contentBlock runs; a nested
     * value that is not valid JSON makes JSONObject or JSONArray throw JSONException then, not
     * here.
     */
    private fun generateRequestBody(
        requestPath: String,
        requestContentType: String,
        bodyParameters: Map<String, String>,
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    ): HttpRequestBody {
        when (requestContentType) {
            // Keys and values are url-encoded and joined; {a=1, b=2} becomes "a=1&b=2".
            Routes.APPLICATION_FORM_URL_ENCODED_CONTENT_TYPE -> return HttpRequestBody(
                contentType = requestContentType,
                contentBlock = {
                    val encodedParams = bodyParameters.map { param -> "${URLEncoder.encode(param.key, "UTF-8")}=${URLEncoder.encode(param.value, "UTF-8")}" }
                    encodedParams.joinToString(separator = "&")
                }
            )
            Routes.APPLICATION_JSON_CONTENT_TYPE -> return HttpRequestBody(
                contentType = requestContentType,
                contentBlock = {
                    val rawJSON = JSONObject()
                    bodyParameters.forEach { (key, value) ->
                        when (key) {
                            // These two values must already be JSON text and are parsed so they
                            // nest; events "[1,2]" becomes {"events":[1,2]} rather than a quoted
                            // string.
                            Routes.LAN_SDK_CLIENT_KEY -> rawJSON.put(key, JSONObject(value))
                            Routes.EVENTS_KEY -> rawJSON.put(key, JSONArray(value))
                            else -> rawJSON.put(key, value)
                        }
                    }
                    rawJSON.toString()
                }
            )
            Routes.APPLICATION_TEXT_PLAIN_CONTENT_TYPE -> {
                // Only the token path sends a JSON object under text/plain; every other text/plain
                // body is key=value lines.
                return if (requestPath == Routes.AUTH_TOKEN_PATH) {
                    HttpRequestBody(
                        contentType = requestContentType,
                        contentBlock = {
                            val rawJSON = JSONObject()
                            bodyParameters.forEach { (key, value) ->
                                // The client value is itself JSON text, so it is nested as an object.
                                when (key) {
                                    Routes.LAN_SDK_CLIENT_KEY -> rawJSON.put(key, JSONObject(value))
                                    else ->
                                        rawJSON.put(key, value)
                                }
                            }
                            rawJSON.toString()
                        }
                    )
                } else {
                    // Keys and values are joined without escaping, one pair per line: {a=1, b=2}
                    // becomes "a=1\nb=2", and a value holding a newline or "=" is sent unchanged.
                    HttpRequestBody(
                        contentType = requestContentType,
                        contentBlock = {
                            bodyParameters
                                .entries
                                .joinToString(separator = "\n")
                                { param -> "${param.key}=${param.value}" }
                        }
                    )
                }
            }
            else -> {
                // An unknown type is reported first; if that call returns, the body's own
                // contentType is application/json, while the Content-Type header set earlier may
                // still hold the unknown type.
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug("HttpRequestGenerator", {
                    "Unsupported requestContentType: $requestContentType assuming ${Routes.APPLICATION_JSON_CONTENT_TYPE} in production"
                })
                // Unlike the JSON branch, no key is parsed as nested JSON here; every value is
                // stored as a string.
                return HttpRequestBody(
                    contentType = Routes.APPLICATION_JSON_CONTENT_TYPE,
                    contentBlock = {
                        val jsonObject = JSONObject()
                        bodyParameters.forEach { entry ->
                            jsonObject.put(entry.key, entry.value)
                        }
                        jsonObject.toString()
                    }
                )
            }
        }
    }

    /**
     * By default, both request and response are JSON, there are no query or body parameters, the
     * default host is used and there is no retry.
     */
    fun generate(
        httpMethod: Method,
        requestPath: String,
        headers: Map<String, String> = emptyMap(),
        requestContentType: String = Routes.APPLICATION_JSON_CONTENT_TYPE,
        responseContentType: String = Routes.APPLICATION_JSON_CONTENT_TYPE,
        queryParameters: Map<String, String> = emptyMap(),
        bodyParameters: Map<String, String> = emptyMap(),
        httpRequestBody: HttpRequestBody? = null,
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        authority: String? = null,
        shouldRetryRequest: Boolean = false
    ): HttpRequest {
        return when (httpMethod) {
            // A GET ignores bodyParameters and httpRequestBody; its parameters must go in
            // queryParameters.
            Method.GET ->
                generateGetRequest(
                    requestPath, headers, requestContentType, responseContentType, queryParameters, authority,
                    shouldRetryRequest
                )
            Method.POST ->
                generatePostRequest(
                    requestPath, headers, requestContentType, responseContentType, queryParameters, bodyParameters,
                    httpRequestBody, liUncaughtExceptionHandler, authority, shouldRetryRequest
                )
            else -> {
                // Any method other than GET or POST is reported and then, if that call returns,
                // built as a GET.
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug("HttpRequestGenerator", {
                    "Unsupported HTTP method: $httpMethod, assuming GET in production"
                })
                generateGetRequest(
                    requestPath, headers, requestContentType, responseContentType, queryParameters, authority,
                    shouldRetryRequest
                )
            }
        }
    }
}
