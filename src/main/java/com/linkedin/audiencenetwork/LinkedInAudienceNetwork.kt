/*
 * Provides the SDK's entry point for initialization, for the bidder token fetched after a
 * successful start, and for shutdown. initialize stores three coroutine contexts, then works on
 * the default context: it turns CoreServiceProvider.initialize's callback into a suspended
 * Boolean, fetches the token on success and reports the result on the main context. shutdown first
 * makes sure the core is initialized, starting it under a shutdown flag if needed, then hands off
 * to CoreServiceProvider.shutdown. The contexts are lateinit, so initialize or shutdown must
 * assign them before fetchBidderToken or initializeForShutdown reads them.
 */
package com.linkedin.audiencenetwork

import android.content.Context
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The class that holds the public interface of the SDK and is an access point to the SDK features
 */
object LinkedInAudienceNetwork {
    /**
     * The bidder token fetched once during SDK initialization.
     */
    @Volatile
    var bidderToken: String? = null
        private set

    /**
     * Reading any of these before assignment throws UninitializedPropertyAccessException. shutdown
     * fills in the default and main contexts when they are unset, but only initialize sets the IO
     * context.
     */
    internal lateinit var defaultCoroutineContext: CoroutineContext
    private lateinit var ioCoroutineContext: CoroutineContext
    internal lateinit var mainCoroutineContext: CoroutineContext

    /**
     * Null until CoreServiceProvider has a component, so every log call uses ?. and messages are
     * dropped silently before the core is up.
     */
    internal val logger: Logger?
        get() = CoreServiceProvider.component?.logcatLogger()

    val isInitialized: Boolean
        get() = CoreServiceProvider.isInitialized()

    val version: String
        get() = CoreServiceProvider.version

    /** Initializes the SDK and reports the result through 'complete'. */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        customNetworkServiceImpl: NetworkService? = null,
        defaultCoroutineContext: CoroutineContext = Dispatchers.Default,
        mainCoroutineContext: CoroutineContext = Dispatchers.Main,
        ioCoroutineContext: CoroutineContext = Dispatchers.IO,
        logcatLoggingLevel: LogcatLoggingLevel = LogcatLoggingLevel.DISABLED,
        handleSdkCrashesGracefully: Boolean = true,
        prefixTag: String,
        complete: (Boolean) -> Unit
    ) {
        // Assigned before launching so later code sees these contexts. A repeated call overwrites
        // them even when the SDK is already initialized.
        LinkedInAudienceNetwork.defaultCoroutineContext = defaultCoroutineContext
        LinkedInAudienceNetwork.ioCoroutineContext = ioCoroutineContext
        LinkedInAudienceNetwork.mainCoroutineContext = mainCoroutineContext

        // The launch returns at once, so the caller learns the outcome only through complete.
        CoroutineScope(defaultCoroutineContext).launch {
            if (isInitialized) {
                logger?.info(
                    "LinkedInAudienceNetwork",
                    message = { "initialize(): Already initialized!" }
                )

                /*
                 * 'complete' is called on the main coroutine context.
                 */
                withContext(mainCoroutineContext) {
                    complete(true)
                }

                return@launch
            }

            // The callback resumes from a new coroutine on the default context. The isActive check
            // ignores a callback that arrives after cancellation or after an earlier resume, so
            // the continuation is never resumed twice.
            val isLANSDKInitialized = suspendCancellableCoroutine<Boolean> { cont ->
                CoreServiceProvider.initialize(
                    appContext,
                    clientVersion,
                    clientApiKey,
                    customNetworkServiceImpl,
                    defaultCoroutineContext,
                    mainCoroutineContext,
                    ioCoroutineContext,
                    logcatLoggingLevel,
                    handleSdkCrashesGracefully,
                    prefixTag
                ) { result ->
                    CoroutineScope(defaultCoroutineContext).launch {
                        if (cont.isActive) cont.resume(result, null)
                    }
                }
            }

            if (isLANSDKInitialized.not()) {
                logger?.warn(
                    "LinkedInAudienceNetwork",
                    message = { "initialize(): Failed (reason: 'isLANSDKInitialized' is false)" }
                )
            } else {
                bidderToken = fetchBidderToken()

                logger?.info(
                    "LinkedInAudienceNetwork",
                    message = { "initialize(): Success!" }
                )
            }

            /*
             * 'complete' is called on the main coroutine context.
             */
            withContext(mainCoroutineContext) {
                complete(isLANSDKInitialized)
            }
        }
    }

    /**
     * Runs on defaultCoroutineContext, so that context must already be assigned. A null service
     * gives a null token instead of an exception.
     */
    internal suspend fun fetchBidderToken(): String? = withContext(defaultCoroutineContext) {
        val coreService = CoreServiceProvider.getService()

        if (coreService == null) {
            logger?.warn("LinkedInAudienceNetwork", message = { "getBidderToken(): CoreService is not available!" })
            return@withContext null
        }

        return@withContext coreService.fetchBidderToken()
    }

    /**
     * Passes the default Dispatchers explicitly, so it also replaces any custom contexts stored by
     * an earlier call.
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (Boolean) -> Unit
    ) = initialize(
        appContext = appContext,
        clientVersion = clientVersion,
        clientApiKey = clientApiKey,
        customNetworkServiceImpl = null,
        defaultCoroutineContext = Dispatchers.Default,
        mainCoroutineContext = Dispatchers.Main,
        ioCoroutineContext = Dispatchers.IO,
        logcatLoggingLevel = LogcatLoggingLevel.DISABLED,
        handleSdkCrashesGracefully = true,
        prefixTag = "LanSdk",
        complete = complete
    )

    /**
     * Resumes true when the core can be shut down. If the core is already initialized, it clears
     * the flag and returns at once. Otherwise it raises the flag before initializing, clears it
     * once the callback arrives, and returns the result of that initialization.
     */
    internal suspend fun initializeForShutdown(appContext: Context): Boolean {
        return suspendCancellableCoroutine { cont ->
            if (isInitialized) {
                ServiceUtils.setInitializedForShutdown(appContext, initializedForShutdown = false)

                if (cont.isActive) cont.resume(true, null)
            } else {
                // Not initialized yet: initialize with placeholder credentials so shutdown can proceed.
                ServiceUtils.setInitializedForShutdown(appContext, initializedForShutdown = true)

                // Goes through the short overload, so the stored contexts are reset to the default
                // Dispatchers.
                initialize(appContext, "fakeClientVersion", "fakeClientApiKey") { result ->
                    CoroutineScope(defaultCoroutineContext).launch {
                        ServiceUtils.setInitializedForShutdown(appContext, initializedForShutdown = false)

                        if (cont.isActive) cont.resume(result, null)
                    }
                }
            }
        }
    }

    fun shutdown(appContext: Context, complete: (Boolean) -> Unit) {
        // Lets shutdown work before any initialize call. The IO context is left unset here, but
        // the initialize call inside initializeForShutdown sets it.
        if (!this::defaultCoroutineContext.isInitialized) {
            defaultCoroutineContext = Dispatchers.Default
        }
        if (!this::mainCoroutineContext.isInitialized) {
            mainCoroutineContext = Dispatchers.Main
        }

        CoroutineScope(defaultCoroutineContext).launch {
            logger?.info(
                tag = "LinkedInAudienceNetwork",
                message = { "shutdown() called" }
            )

            val isInitializedForShutdown = initializeForShutdown(appContext)

            logger?.info(
                tag = "LinkedInAudienceNetwork",
                message = { "shutdown() > isInitializedForShutdown? $isInitializedForShutdown" }
            )

            // On success, complete is passed straight to CoreServiceProvider.shutdown, so the
            // thread it runs on is up to that provider. Only the failure branch switches to the
            // main context itself.
            if (isInitializedForShutdown) {
                CoreServiceProvider.shutdown(appContext) { result -> complete(result) }
            } else {
                withContext(mainCoroutineContext) {
                    complete(false)
                }
            }
        }
    }

}
