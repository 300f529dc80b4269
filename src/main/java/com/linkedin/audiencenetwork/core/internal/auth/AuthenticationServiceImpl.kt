/*
 * Manages the SDK's client session UUID and its server access token. initialize runs on the IO
 * context under the shared mutex: it loads or creates the session UUID, then fetches a token, and
 * reports the result on the main context. A fetched token is kept both in memory and in the
 * network cache until it expires, and getAccessToken reads them in that order. revokeAccessToken
 * and shutdown clear both copies and rotate the UUID, so a later initialize must fetch a new
 * token.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import android.content.Context

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

import javax.inject.Provider

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.Volatile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.json.JSONObject

import java.util.UUID

/**
 * All collaborators are injected. The mutex serializes initialize runs, and the IO and main
 * contexts decide where work and callbacks run.
 */
internal class AuthenticationServiceImpl(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") val logger: Logger,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT")
    private val mainCoroutineContext: CoroutineContext,
    private val mutex: Mutex,
    @ModuleType("CORE_MODULE") private val keyValueStore: KeyValueStore,
    @SdkProperty("CLIENT_API_KEY") private val clientApiKey: String,
    val networkService: NetworkService,
    val accessTokenBuilder: AccessTokenBuilder,
    private val lanSdkDataProvider: Provider<LanSdkDataProvider>,
    val telemetryService: TelemetryService,
    val clock: Clock
) : AuthenticationService {

    /**
     * Volatile so that a value written from IO coroutines is seen by threads that read it. It
     * becomes true after a successful fetch or on the for-shutdown path, and shutdown sets it back
     * to false.
     */
    @Volatile
    internal var isAuthenticationServiceInitialized: Boolean = false
    /**
     * Returned by getClientSessionUUID. initialize fills it from the key-value store, and
     * refreshClientSessionUUID replaces it.
     */
    private var sessionUuid = ""
    /**
     * Checked first by getAccessToken. A successful fetch sets it and revokeAccessToken clears it.
     */
    internal var accessTokenInMemory: AccessToken? = null

    /**
     * The in-memory UUID changes at once, but it is written to the store in a separate
     * fire-and-forget coroutine. A store read made right after this call may still return the old
     * UUID.
     */
    private fun refreshClientSessionUUID() {
        sessionUuid = UUID.randomUUID().toString()
        CoroutineScope(ioCoroutineContext).launch {
            keyValueStore.put("CLIENT_SESSION_UUID", sessionUuid)
        }
    }

    /**
     * Sends a POST with action=create, the SDK client JSON and the client API key, then suspends
     * until the network listener replies. Server failure or an empty body gives null, not an
     * exception.
     */
    override suspend fun fetchAccessToken() = withContext(ioCoroutineContext) {
        val fetchAccessTokenRequest = HttpRequestGenerator.generate(
            httpMethod = HttpRequest.Method.POST,
            requestPath = HTTP_ENDPOINT_FETCH_ACCESS_TOKEN,
            headers = mapOf(
                "X-RestLi-Method" to "action"
            ),
            requestContentType = "text/plain",
            responseContentType = "application/json",
            queryParameters = mapOf(
                "action" to "create"
            ),
            bodyParameters = mapOf(
                "lanSdkClient" to lanSdkDataProvider.get().getLanSdkClientInJSONFormat(),
                "clientSecret" to clientApiKey
            ),
            liUncaughtExceptionHandler = liUncaughtExceptionHandler
        )

        // Turns the callback into a suspend result. Every resume is guarded by isActive, so a
        // continuation that was cancelled or already resumed is never resumed again.
        return@withContext suspendCancellableCoroutine<AccessToken?> { continuation ->
            networkService.execute(fetchAccessTokenRequest, object : HttpResponseListener<JSONObject> {
                // Logged as critical telemetry with the server's reason and status code, and the
                // caller gets null.
                override fun onFailure(reason: String, httpStatusCode: Int) {
                    telemetryService.reportEvent(
                        TelemetryEvent(
                            type = TelemetryEventType.ACCESS_TOKEN_FETCH_FAILED,
                            severity = TelemetryEventSeverity.CRITICAL,
                            description = "Failed to fetch 'AccessToken' from server; " +
                                "reason: $reason, httpStatusCode: $httpStatusCode",
                            timestampInMillis = clock.getCurrentTimestamp().timestampInMillis
                        )
                    )
                    if (continuation.isActive) {
                        continuation.resume(null, null)
                    }
                }

                override fun onSuccess(response: HttpResponse<JSONObject>) {
                    logger.debug(TAG, { "onSuccess(response: $response)" })
                    // The token is built from the body's "value" object, which is then stored in
                    // memory and in the cache.
                    response.body?.let {
                        val accessToken =
                            accessTokenBuilder.build(response = it.getJSONObject("value")) as AccessToken
                        accessTokenInMemory = accessToken
                        // The cache entry gets the token's own expiry time. This lets
                        // getAccessToken recover the token after the in-memory field is cleared or
                        // when it was never set.
                        networkService.putDataModelInCache(AccessToken.ACCESS_TOKEN_CACHE_KEY,
                                                           AccessToken.serializer(),
                                                           accessToken,
                                                           accessToken.expirationTimeInMillis())
                        if (continuation.isActive) {
                            continuation.resume(accessToken, null)
                        }
                    } ?: run {
                        // A success with no body counts as a fetch failure: it is reported as
                        // critical and resolves to null.
                        telemetryService.reportEvent(
                            TelemetryEvent(
                                type = TelemetryEventType.ACCESS_TOKEN_FETCH_FAILED,
                                severity = TelemetryEventSeverity.CRITICAL,
                                description = "Failed to fetch 'AccessToken' from server; " +
                                    "reason: Response body is null",
                                timestampInMillis = clock.getCurrentTimestamp().timestampInMillis
                            )
                        )
                        if (continuation.isActive) {
                            continuation.resume(null, null)
                        }
                    }
                }
            }, JSONObject::class.java)
        }
    }

    /**
     * Reads memory first, then the network cache. A hit in the cache does not fill
     * accessTokenInMemory, so later calls read the cache again.
     */
    override fun getAccessToken(): AccessToken? {
        var accessToken = accessTokenInMemory
        if (accessToken == null) {
            accessToken = networkService.getCachedDataModel(AccessToken.ACCESS_TOKEN_CACHE_KEY,
                                                            AccessToken.serializer())
        }
        // Tracking each time we fail to read access token from network-cache
        if (accessToken == null) {
            telemetryService.reportEvent(
                TelemetryEvent(
                    type = TelemetryEventType.ACCESS_TOKEN_READ_FROM_CACHE_FAILED,
                    severity = TelemetryEventSeverity.WARNING,
                    description = "Couldn't read 'AccessToken' from network cache",
                    timestampInMillis = clock.getCurrentTimestamp().timestampInMillis
                )
            )
        }
        return accessToken
    }

    override fun getClientSessionUUID(): String = sessionUuid

    /**
     * The whole check-and-fetch runs inside the mutex, so overlapping calls run one after another.
     * Once the flag is true, later calls only log and pass true to complete. After a failed fetch
     * the flag stays false, so the next call tries the fetch again.
     */
    override fun initialize(complete: ((isInitializationSuccess: Boolean) -> Unit)) {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG, { "initialize() called" })
            mutex.withLock {
                var initializeScenario = ""
                if (isAuthenticationServiceInitialized) {
                    logger.debug(TAG, { "Already initialized!" })
                } else {
                    // On the for-shutdown path the service counts as initialized without loading a
                    // UUID or fetching a token.
                    if (ServiceUtils.isInitializedForShutdown(appContext)) {
                        initializeScenario = "for_shutdown"
                        isAuthenticationServiceInitialized = true
                    } else {
                        val uuid =
                            keyValueStore.getString("CLIENT_SESSION_UUID")
                        // A missing or empty stored UUID is handled the same way: a new one is
                        // created and persisted.
                        if (uuid.isNullOrEmpty()) {
                            refreshClientSessionUUID()
                        } else {
                            sessionUuid = uuid
                        }
                        // Initialization succeeds only if a token came back. For example, a
                        // network failure gives null, the flag stays false, and complete receives
                        // false.
                        isAuthenticationServiceInitialized = fetchAccessToken() != null
                    }
                    logger.debug(TAG, { "initialize($initializeScenario) success? $isAuthenticationServiceInitialized" })
                }
                // complete always runs on the main context, still inside the mutex, and receives
                // the flag's current value.
                withContext(mainCoroutineContext) {
                    complete(isAuthenticationServiceInitialized)
                }
            }
        }
    }

    /**
     * True only when a token exists and has not expired at the clock's current time. When both
     * memory and cache miss, calling this also emits the cache-miss telemetry event.
     */
    override fun isInitialized(): Boolean {
        val authToken = getAccessToken()
        return authToken != null && !authToken.hasExpired(clock.getCurrentTimestamp().timestampInMillis)
    }

    /**
     * Rotates the session UUID and drops the in-memory token. The return value is whatever the
     * network service reports for removing the cached token.
     */
    override fun revokeAccessToken(): Boolean {
        refreshClientSessionUUID()
        accessTokenInMemory = null
        return networkService.removeDataFromCache(AccessToken.ACCESS_TOKEN_CACHE_KEY)
    }

    /**
     * Runs in the background, so it returns before the flag is cleared and the token revoked.
     */
    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.info(TAG, { "shutdown() called" })
            isAuthenticationServiceInitialized = false
            revokeAccessToken()
        }
    }

    companion object {
        internal const val TAG = "AuthenticationServiceImpl"

        /**
         * Request path that fetchAccessToken posts to.
         */
        internal const val HTTP_ENDPOINT_FETCH_ACCESS_TOKEN = "/lanSdkAccessTokens"
    }
}
