package com.linkedin.audiencenetwork.core.networking

/**
 * Intercept result.
 *
 * @property proceed Whether http request should proceed.
 * @property reason The reason for the request to be intercepted.
 */
data class HttpInterceptResult(val proceed: Boolean, val reason: String?)
