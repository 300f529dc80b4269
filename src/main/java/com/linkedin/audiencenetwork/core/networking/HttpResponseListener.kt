/*
 * The callback of one network call: onSuccess gets the typed response, and onFailure gets a reason
 * and a status code.
 */
package com.linkedin.audiencenetwork.core.networking

/**
 * Receives the result of a network call.
 */
interface HttpResponseListener<in T> {
    fun onSuccess(response: HttpResponse<T>)

    /** [httpStatusCode] is -1 when no response arrived. */
    fun onFailure(reason: String, httpStatusCode: Int = -1)
}
