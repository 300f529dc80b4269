// Stand-in for the Kwai ad SDK's network service interface (request with a typed callback).
package com.kwai.network.core

interface NetIdcService {
    fun <T> request(request: Request, callback: Callback<T>)

    interface Request {
        fun cacheKey(): String?
    }

    abstract class Callback<T>(val dataClass: Class<T>) {
        abstract fun onFailure(request: Request?, e: Exception?, httpResponse: Response.HttpResponse)
        abstract fun onSuccess(request: Request?, data: Any?, httpResponse: Response.HttpResponse)
    }

    interface Response {
        class HttpResponse(val code: Int, val message: String?)
    }
}
