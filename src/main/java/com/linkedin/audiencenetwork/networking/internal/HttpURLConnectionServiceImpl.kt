/*
 * Sends HTTP requests through HttpURLConnection on an IO coroutine and runs caller-supplied
 * interceptors around each request and its successful response. Dependencies arrive through
 * inject, which must run before any other method touches the logger or mutex. Initialization state
 * is one volatile flag: initialize sets it under the mutex, and shutdown clears it. For each
 * request, interceptors can veto it before a connection opens. A wrapping listener then lets them
 * see the parsed success response before the caller's listener does.
 */
package com.linkedin.audiencenetwork.networking.internal

import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

internal class HttpURLConnectionServiceImpl(
    internal val gson: Gson,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT") private val mainCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext
) : NetworkService {

    private lateinit var liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    internal lateinit var logger: Logger
    private lateinit var mutex: Mutex

    /**
     * Volatile so that isInitialized, called from any thread, reads the latest value written by
     * the IO coroutines.
     */
    @Volatile
    internal var isHttpURLConnectionServiceInitialized = false

    override fun initialize(complete: (isApiInitializationSuccessful: Boolean) -> Unit) {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug("HttpURLConnectionServiceImpl", { "initialize() called" })

            // The lock serializes concurrent initialize calls, so only the first one flips the
            // flag. Later calls take the logging branch, and every caller is passed true.
            mutex.withLock {
                if (isHttpURLConnectionServiceInitialized) {
                    logger.debug("HttpURLConnectionServiceImpl", { "Already initialized!" })
                } else {
                    isHttpURLConnectionServiceInitialized = true
                }
                // complete runs on the main context while the mutex is still held, so the next
                // waiting initialize call resumes only after this callback returns.
                withContext(mainCoroutineContext) {
                    complete(isHttpURLConnectionServiceInitialized)
                }
            }
        }
    }

    /**
     * These fields are lateinit. Calling initialize, shutdown or execute before inject throws
     * UninitializedPropertyAccessException.
     */
    fun inject(
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        mutex: Mutex,
    ) {
        this.liUncaughtExceptionHandler = liUncaughtExceptionHandler
        this.logger = logger
        this.mutex = mutex
    }

    override fun isInitialized(): Boolean = isHttpURLConnectionServiceInitialized

    override fun shutdown() {
        // The flag is cleared asynchronously, so isInitialized can still return true right after
        // shutdown returns.
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug("HttpURLConnectionServiceImpl", { "shutdown() called" })
            isHttpURLConnectionServiceInitialized = false
        }
    }

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptor: HttpInterceptor?
    ) {
        // A null interceptor becomes an empty list, so the request is sent with no veto and no
        // response inspection.
        execute(
            request,
            listener,
            responseClass,
            if (httpInterceptor != null) listOf(httpInterceptor) else emptyList()
        )
    }

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptors: List<HttpInterceptor>
    ) {
        logger.debug("HttpURLConnectionServiceImpl", { "execute(${request.url}) called" })
        // All work below, including both listener failure paths here, runs on the IO context and
        // is not switched to main.
        CoroutineScope(ioCoroutineContext).launch {
            for (interceptor in httpInterceptors) {
                if (interceptor.shouldIntercept(request)) {
                    // Interceptors are checked in list order. The first one that matches and
                    // refuses ends the request, and later interceptors are never consulted.
                    if (!interceptor.intercept(request).proceed) {
                        logger.warn("HttpURLConnectionServiceImpl", { "One of the HttpInterceptors doesn't want to proceed, returning the request" })
                        listener.onFailure("One of the HttpInterceptors doesn't want to proceed, returning the request")
                        return@launch
                    }
                }
            }

            // Wrap the listener to intercept responses
            val observeListener = object : HttpResponseListener<T> {
                override fun onSuccess(response: HttpResponse<T>) {
                    // Each interceptor whose shouldIntercept accepts the original request sees the
                    // response in list order before the caller's listener does. Failures bypass
                    // interceptors.
                    for (interceptor in httpInterceptors) {
                        if (interceptor.shouldIntercept(request)) {
                            interceptor.intercept(response)
                        }
                    }
                    listener.onSuccess(response)
                }

                override fun onFailure(reason: String, httpStatusCode: Int) {
                    listener.onFailure(reason, httpStatusCode)
                }
            }

            // Create the HTTP URLConnection
            val url = URL(request.url)
            val connection = url.openConnection() as HttpURLConnection

            try {
                // Writing the body opens the connection, so it fails inside this try too.
                HttpURLConnectionHelper.addFieldsInRequest(connection, request)
                // If writing the body already connected, this call has no effect.
                connection.connect()
                HttpURLConnectionHelper.handleNetworkResponse(
                    connection,
                    responseClass,
                    observeListener,
                    gson,
                    logger
                )
            } catch (ex: Exception) {
                logger.error("HttpURLConnectionServiceImpl", { "Something went wrong. Reason: ${ex.message}" })
                // Any exception from request setup, connecting or response handling reaches the
                // caller as a failure carrying the exception message.
                observeListener.onFailure("Something went wrong. Reason: ${ex.message}")
            } finally {
                // Runs on success and on failure, so each connection opened here is released.
                connection.disconnect()
            }
        }
    }

    override fun <T> putDataModelInCache(
        key: String,
        serializer: SerializationStrategy<T>,
        value: T,
        ttl: Long?
    ): Unit = Unit

    override fun <T> getCachedDataModel(key: String, deserializer: DeserializationStrategy<T>): T? = null

    override fun removeDataFromCache(key: String): Boolean = true
}
