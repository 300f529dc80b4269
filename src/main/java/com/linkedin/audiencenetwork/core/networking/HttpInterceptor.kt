/*
 * A hook on HTTP traffic: shouldIntercept picks the requests, and intercept sees each chosen
 * request and later its response.
 */
package com.linkedin.audiencenetwork.core.networking

/**
 * Sees a request before it is sent and its response after.
 */
interface HttpInterceptor {
    fun shouldIntercept(httpRequest: HttpRequest): Boolean

    fun intercept(httpRequest: HttpRequest): HttpInterceptResult

    fun <T> intercept(httpResponse: HttpResponse<T>)
}
