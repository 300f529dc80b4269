/*
 * Decides whether a failed Volley request is retried, using its HTTP status. Errors with no
 * response, or with a status in a fixed non-retryable set, end at once. Otherwise
 * DefaultRetryPolicy counts the attempt and grows the timeout, for example 1000 ms with multiplier
 * 2 becomes 3000 ms, then 9000 ms. When the retry limit is passed, a telemetry warning is sent
 * before the error is rethrown.
 */
package com.linkedin.audiencenetwork.networking.internal

import com.android.volley.DefaultRetryPolicy
import com.android.volley.VolleyError
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import java.net.HttpURLConnection

/**
 * Time between retries increases according to a formula based on the request [initialTimeoutMs]
 * and [backoffMultiplier].
 */
internal class VolleyRetryPolicy(
    private var initialTimeoutMs: Int = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
    private val maxNumRetries: Int = 4,
    private val backoffMultiplier: Float = 2.0f,
    private val telemetryService: TelemetryService
) : DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, backoffMultiplier) {

    private fun shouldRetry(error: VolleyError): Boolean {
        // Errors without a network response, such as connection failures, return false here.
        val networkResponse = error.networkResponse ?: return false

        // For example, 201 or 404 stops retrying, while 500 or 429 falls to else and retries.
        when (networkResponse.statusCode) {
            // Status codes that are not retried
            in HttpURLConnection.HTTP_OK until HttpURLConnection.HTTP_MULT_CHOICE,
            HttpURLConnection.HTTP_NOT_MODIFIED,
            HttpURLConnection.HTTP_BAD_REQUEST,
            HttpURLConnection.HTTP_UNAUTHORIZED,
            HttpURLConnection.HTTP_FORBIDDEN,
            HttpURLConnection.HTTP_NOT_FOUND,
            HttpURLConnection.HTTP_ENTITY_TOO_LARGE,
            509, // Bandwidth Limit Exceeded
            -> {
                return false
            }
            else -> return true
        }
    }

    @Throws(VolleyError::class)
    override fun retry(error: VolleyError) {
        if (!shouldRetry(error)) {
            // Throwing ends the retry loop, and Volley delivers this error.
            throw error
        }
        try {
            // Throws once the attempts exceed maxNumRetries, so with the default of 4 there are at
            // most five attempts in all.
            super.retry(error)
        } catch (e: VolleyError) {
            telemetryService.reportEvent(
                TelemetryEvent(
                    TelemetryEventType.NETWORK_REQUEST_RETRY_LIMIT_REACHED,
                    TelemetryEventSeverity.WARNING,
                    System.currentTimeMillis(),
                    "Network request retry limit reached."
                )
            )
            // The same error is rethrown so that Volley fails the request.
            throw e
        }
    }
}
