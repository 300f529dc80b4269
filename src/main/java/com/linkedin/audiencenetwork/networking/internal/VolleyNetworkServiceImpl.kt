/*
 * Sends HTTP requests through a Volley RequestQueue with a disk cache under the app cache
 * directory, and reuses that cache as a key-value store for JSON models written with
 * kotlinx.serialization. inject must supply the logger, mutex, clock and other collaborators
 * before initialize, execute or the cache-model methods run, because they read lateinit fields.
 * initialize runs on the IO context under the injected mutex, starts the queue unless a stored
 * flag marks a shutdown-only launch, and reports the flag back on the main context; shutdown
 * clears the flag and stops the queue. execute lets interceptors veto a request before it is
 * queued and see successful responses before the caller's listener does.
 */
package com.linkedin.audiencenetwork.networking.internal

import android.content.Context
import com.android.volley.Cache
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * Implementation of [NetworkService] which uses Volley under the hood.
 */
internal open class VolleyNetworkServiceImpl(
    private val appContext: Context,
    private val gson: Gson,
    @param:CoroutineContextType("DEFAULT_COROUTINE_CONTEXT")
    private val defaultCoroutineContext: CoroutineContext,
    @param:CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    @param:CoroutineContextType("MAIN_COROUTINE_CONTEXT")
    private val mainCoroutineContext: CoroutineContext
) : NetworkService {

    companion object {
        private const val LOG_TAG = "VolleyNetworkServiceImpl"

        /**
         * Name of the private SharedPreferences file that initialize reads; the boolean under the
         * key below decides whether the queue is started.
         */
        private const val INITIALIZATION_FOR_SHUTDOWN_SHARED_PREFERENCES_KEY = "init_for_shutdown_shared_preferences"
        private const val INITIALIZATION_FOR_SHUTDOWN_KEY = "initialization_for_shutdown"
    }

    // Built like Volley.newRequestQueue but not started: initialize starts it, unless shutdown-only.
    private val queue: RequestQueue = RequestQueue(DiskBasedCache(File(appContext.cacheDir, "volley")), BasicNetwork(HurlStack()))

    /**
     * lateinit variables are initialized in [inject]
     */
    private lateinit var liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    /**
     * Reading any of these lateinit fields before inject throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var logger: Logger
    private lateinit var telemetryService: TelemetryService
    /**
     * Only initialize locks this mutex; shutdown and execute never take it.
     */
    private lateinit var mutex: Mutex
    private lateinit var clock: Clock // for putDataModelInCache

    /**
     * Volatile because the flag is written from IO coroutines and read by isInitialized on
     * whatever thread calls it, and shutdown writes it without holding the mutex.
     */
    @Volatile
    private var isVolleyNetworkServiceInitialized = false

    /**
     * Performs no checks, so a second call simply replaces every collaborator.
     */
    fun inject(
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        telemetryService: TelemetryService,
        mutex: Mutex,
        clock: Clock
    ) {
        this.liUncaughtExceptionHandler = liUncaughtExceptionHandler
        this.logger = logger
        this.telemetryService = telemetryService
        this.mutex = mutex
        this.clock = clock
    }

    override fun initialize(complete: (Boolean) -> Unit) {
        // Each call builds a fresh CoroutineScope, so the launched job is not tied to any caller
        // lifecycle and the method returns before the work is done.
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(LOG_TAG, { "initialize() called" })

            // Block other threads from accessing [complete] + modifying [isVolleyNetworkServiceInitialized]
            mutex.withLock {

                // A repeated call skips setup and does not restart the queue, but still reports
                // true to its callback below.
                if (isVolleyNetworkServiceInitialized) {
                    logger.debug(LOG_TAG, { "Already initialized!" })
                } else { // Initialize the NetworkService only when it isn't initialized yet

                    var initializeScenario = ""

                    val sharedPreferences =
                        appContext.getSharedPreferences(
                            INITIALIZATION_FOR_SHUTDOWN_SHARED_PREFERENCES_KEY,
                            Context.MODE_PRIVATE
                        )
                    // A missing key reads as false, so a first launch takes the full start path.
                    if (sharedPreferences.getBoolean(INITIALIZATION_FOR_SHUTDOWN_KEY, false)) {
                        // Case: The SDK is initialized for shutdown, the queue is not started.
                        initializeScenario = "for_shutdown"
                    } else {
                        // Case: The SDK is for full initialization
                        queue.start()
                    }

                    // Set in both branches, so isInitialized is true even when the queue was left
                    // unstarted for shutdown.
                    isVolleyNetworkServiceInitialized = true

                    logger.debug(LOG_TAG, { "initialize($initializeScenario) success? $isVolleyNetworkServiceInitialized" })
                }

                // Run [complete] on the main (UI) thread
                withContext(mainCoroutineContext) {
                    // The callback runs while the mutex is still held, so a second initialize
                    // waits until the first callback has returned.
                    complete(isVolleyNetworkServiceInitialized)
                }
            }
        }
    }

    /**
     * Reads the volatile flag without the mutex, so it can change right after being read.
     */
    override fun isInitialized(): Boolean = isVolleyNetworkServiceInitialized

    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(LOG_TAG, { "shutdown() called" })
            // Clearing the flag means a later initialize goes through setup again and can call
            // queue.start once more.
            isVolleyNetworkServiceInitialized = false
            queue.stop()
        }
    }

    /**
     * A null interceptor becomes an empty list, which makes the list overload add the request
     * straight to the queue.
     */
    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptor: HttpInterceptor?
    ) {
        // Wrap the single [httpInterceptor] in a list when it's provided
        val httpInterceptorList = if (httpInterceptor != null) {
            listOf(httpInterceptor)
        } else {
            emptyList()
        }

        execute(request, listener, responseClass, httpInterceptorList)
    }

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptors: List<HttpInterceptor>
    ) {
        logger.debug(LOG_TAG, { "execute(${request.url}) called" })

        // Failures pass straight through; on success, each interceptor whose shouldIntercept
        // matches the request receives the response in list order before the caller's listener.
        val responseListener = object : HttpResponseListener<T> {
            override fun onFailure(
                reason: String,
                httpStatusCode: Int
            ) = listener.onFailure(reason, httpStatusCode)

            override fun onSuccess(
                response: HttpResponse<T>
            ) {
                // intercept the response before passing it to the actual listener
                httpInterceptors.forEach {
                    if (it.shouldIntercept(request)) {
                        it.intercept(response)
                    }
                }
                listener.onSuccess(response)
            }
        }

        // Built with the wrapper rather than the caller's listener, so responses reach the
        // interceptors first.
        val volleyHttpRequest = VolleyHttpRequest(
            request,
            responseListener,
            responseClass,
            liUncaughtExceptionHandler,
            logger,
            gson,
            ioCoroutineContext,
            telemetryService
        )

        // Three outcomes: no interceptors or none matching both queue the request unchanged, while
        // matching interceptors are asked to intercept the request first.
        if (httpInterceptors.isEmpty()) {
            logger.debug(LOG_TAG, { "No HttpInterceptor for the request, adding it directly to RequestQueue" })
            logger.debug(LOG_TAG, { "Executing network request: $request" })
            queue.add(volleyHttpRequest)
        } else if (httpInterceptors.none { it.shouldIntercept(request) }) {
            // Execute the request when none of the interceptors want to intercept
            logger.debug(LOG_TAG, { "HttpInterceptors doesn't require interception, adding the request to RequestQueue" })
            logger.debug(LOG_TAG, { "Executing network request: $request" })
            queue.add(volleyHttpRequest)
        } else {
            // Execute the request only if all of the intercepting interceptors want to proceed
            if (httpInterceptors.none { it.shouldIntercept(request) && !it.intercept(request).proceed }) {
                // Reached when intercept(request) runs only for matching interceptors, since &&
                // short-circuits, and none stops at the first veto. With A matching and
                // proceeding, B not matching, and C matching with proceed false, A is called, B is
                // skipped, C vetoes, and the else branch runs.
                logger.debug(LOG_TAG, { "All of the HttpInterceptors want to proceed, adding the request to RequestQueue with headers: ${request.headers}" })
                logger.debug(LOG_TAG, { "Executing network request: $request" })
                queue.add(volleyHttpRequest)
            } else {
                logger.warn(LOG_TAG, { "One of the HttpInterceptors doesn't want to proceed, returning the request" })
                // Called synchronously on the caller's thread with no status code passed; the
                // request is never added to the queue.
                listener.onFailure(
                    "One of the HttpInterceptors doesn't want to proceed, request is returned"
                )
            }
        }
    }

    override fun removeDataFromCache(key: String): Boolean {
        // A get is used to tell a missing key apart, so false means nothing was stored under the
        // key.
        val cachedEntry = queue.cache.get(key)
        return if (cachedEntry == null) {
            false
        } else {
            queue.cache.remove(key)
            true
        }
    }

    override fun <T> getCachedDataModel(
        key: String,
        deserializer: DeserializationStrategy<T>
    ): T? {

        var deserializedObject: T? = null

        try {
            // Yields null when the key is missing or the entry has no data; the bytes are decoded
            // the same way putDataModelInCache encoded them.
            val cachedEntry = queue.cache.get(key)
            cachedEntry?.data?.let { byteArray ->
                val json = byteArray.decodeToString()

                deserializedObject = Json.decodeFromString(deserializer, json)
            }
        } catch (e: SerializationException) {
            // Only SerializationException is caught here; if reporting returns, the method returns
            // null.
            liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(LOG_TAG, throwable = e)
        }

        return deserializedObject
    }

    @Throws(SerializationException::class)
    override fun <T> putDataModelInCache(
        key: String,
        serializer: SerializationStrategy<T>,
        value: T,
        ttl: Long?
    ) {
        // Encoding runs before the cache is touched, so a SerializationException leaves any
        // existing entry for the key unchanged.
        val cacheEntry = Cache.Entry()

        // Let the [value] be stored in the cache regardless of whether it's expired.
        // VolleyNetworkServiceImpl.getCachedDataModel() makes no distinction for expired data
        cacheEntry.data = Json.encodeToString(serializer, value).encodeToByteArray()
        // Uses the injected clock, so inject must have run first.
        cacheEntry.lastModified = clock.getCurrentTimestamp().timestampInMillis
        // A null ttl becomes Long.MAX_VALUE, which keeps Volley's expiry check from ever treating
        // the entry as expired.
        cacheEntry.ttl = ttl ?: Long.MAX_VALUE

        // Overwrites any entry already stored under the same key.
        queue.cache.put(key, cacheEntry)
    }
}
