package com.linkedin.audiencenetwork.core.networking

import com.linkedin.audiencenetwork.core.Service
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/**
 * Interface for a simple network client.
 *
 */
interface NetworkService : Service {

    /**
     * Executes a given HttpRequest and notifies the request listener with the response.
     *
     * @param request Instance of Request.
     * @param listener Notifies the result of the network call.
     * @param httpInterceptor provides a callback that intercepts the request before network call is made.
     *
     */
    fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptor: HttpInterceptor? = null
    )

    /**
     * Executes a given HttpRequest and notifies the request listener with the response.
     *
     * @param request Instance of Request.
     * @param listener Notifies the result of the network call.
     * @param httpInterceptors A list of HttpInterceptor that modifies/monitors the outgoing/incoming network calls.
     *
     */
    fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptors: List<HttpInterceptor>
    )

    /**
     * Retrieves a cached data model from the cache, if present.
     *
     * @param T type of data model to retrieve.
     * @param key Key of the cached data model.
     * @param deserializer Deserializer to use to deserialize the cached data model into a [T].
     *
     * @return The cached data model of type [T] if exists, else returns null.
     */
    fun <T> getCachedDataModel(
        key: String,
        deserializer: DeserializationStrategy<T>
    ): T?

    /**
     * Persists [value] into the cache under [key]
     * @param T Type of value to persist.
     * @param key Key to cache [value] under.
     * @param value Value to cache.
     * @param serializer Serializer to use to serialize [value].
     * @param ttl Time to live of the cached data model.
     */
    fun <T> putDataModelInCache(
        key: String,
        serializer: SerializationStrategy<T>,
        value: T,
        ttl: Long? = null
    )

    /**
     * Removes any cached data model present under [key].
     *
     * @param key Key of the data model to remove.
     *
     * @return True if a data model was removed otherwise false.
     */
    fun removeDataFromCache(key: String): Boolean
}
