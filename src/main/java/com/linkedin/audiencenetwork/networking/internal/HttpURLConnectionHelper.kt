/*
 * Writes an HttpRequest onto an HttpURLConnection and turns the reply into a listener callback.
 * Call addFieldsInRequest before anything reads the connection, because it sets the method, the
 * headers and an optional body. handleNetworkResponse then checks the status, collects the headers
 * and converts the body into the caller's class through parseNetworkResponse. Only status 200
 * counts as success. Any other code goes to onFailure with a message, and the body is never read.
 */
package com.linkedin.audiencenetwork.networking.internal

import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import kotlin.io.use

/**
 * A helper class for HttpURLConnection.
 */
internal object HttpURLConnectionHelper {
    private const val TAG = "HttpURLConnectionHelper"

    /**
     * Returns a response headers map from the HttpURLConnection.
     */
    private fun getResponseHeaders(connection: HttpURLConnection): Map<String, String> {
        val response = mutableMapOf<String, String>()
        // The null key, which HttpURLConnection uses for the status line, is skipped.
        for ((headerName, headerValues) in connection.headerFields) {
            headerName?.let {
                headerValues.forEach {
                    // A header with several values keeps only the last one, because each value
                    // overwrites the one before it.
                    response[headerName] = it
                }
            }
        }
        return response
    }

    /**
     * Converts HttpResponse from the HttpURLConnection to appropriate parsed data models.
     */
    private fun <T> parseNetworkResponse(
        connection: HttpURLConnection,
        responseClass: Class<T>,
        gson: Gson?,
        logger: Logger?
    ): T? {
        // The whole body is read into memory and the stream is closed before any type check, so
        // the same bytes serve both the text branches and the binary branches.
        val bytes = connection.inputStream.use { it.readBytes() }
        // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
        val input = String(bytes)

        // isInstance("") is true for String and for any supertype such as Any or CharSequence, so
        // a request for Any returns the body text and never reaches the stream fallback.
        if (responseClass.isInstance("")) {
            logger?.debug(TAG, { "Parsing response as String" })
            return input as? T
        }

        if (responseClass.isInstance(JSONObject())) {
            logger?.debug(TAG, { "Parsing response as JSONObject" })
            // An empty body yields null instead of a JSONException, but malformed JSON still
            // throws.
            return (if (input.isNotEmpty()) JSONObject(input) else null) as T?
        }

        if (DataModel::class.java.isAssignableFrom(responseClass)) {
            logger?.debug(TAG, { "Parsing response as ${responseClass.simpleName} data model" })
            // If gson is null, this returns null rather than failing.
            return gson?.fromJson(input, responseClass)
        }

        if (ByteArray::class.java.isAssignableFrom(responseClass)) {
            logger?.debug(TAG, { "Parsing response as ByteArray" })
            return (bytes as T?)
        }

        // Any other type gets a stream over the body's bytes.
        logger?.debug(TAG, { "Parsing response as ByteArrayInputStream" })
        return ByteArrayInputStream(bytes) as T?
    }

    fun addFieldsInRequest(connection: HttpURLConnection, request: HttpRequest) {
        // The method and headers must be set before outputStream is opened, because the connection
        // cannot change them after it connects.
        connection.requestMethod = request.method.toString()

        for ((key, value) in request.headers) {
            connection.setRequestProperty(key, value)
        }

        // A body is written only when contentBlock exists and returns a non-null string, and
        // doOutput must be true before outputStream is requested.
        request.body?.contentBlock?.invoke()?.also { body ->
            connection.doOutput = true
            connection.outputStream.use {
                BufferedWriter(OutputStreamWriter(it)).use { writer ->
                    writer.write(body)
                    writer.flush()
                }
            }
        }
    }

    fun <T> handleNetworkResponse(
        connection: HttpURLConnection,
        responseClass: Class<T>,
        responseListener: HttpResponseListener<T>,
        gson: Gson?,
        logger: Logger?
    ) {
        // Reading responseCode sends the request if it has not already gone out.
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            val response: HttpResponse<T> = HttpResponse(
                connection.responseCode,
                getResponseHeaders(connection),
                parseNetworkResponse(connection, responseClass, gson, logger)
            )
            responseListener.onSuccess(response)
        } else {
            responseListener.onFailure(
                "Something went wrong. Received status code ${connection.responseCode} instead of 200."
            )
        }
    }
}
