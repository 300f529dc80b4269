package com.linkedin.audiencenetwork.core.networking

/**
 * The response object received from the network call made by the SDK.
 *
 * @param T The type of body for the object.
 * @property statusCode Optional parameter indicating the status received from the network call.
 * @property headers headers received from the network call.
 * @property body body received from the network call.
 */
data class HttpResponse<out T>(
    val statusCode: Int = 200,
    val headers: Map<String, String>?,
    val body: T?
)
