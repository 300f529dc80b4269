/*
 * Builds, hands out and tears down the SDK's core dependency graph, held as one shared
 * CoreComponent in coreComponent. initialize returns at once and does its work in a coroutine on
 * the default context. That coroutine picks a NetworkService, and initCoreAndMarkCompletion then
 * builds the component under the mutex, injects dependencies into the network service, waits for
 * authentication and finally initializes the core service. Results reach the caller through
 * complete, which is switched onto the main context. isInitialized, getService and logger all read
 * coreComponent, and shutdown clears it, first running a placeholder initialize if nothing is
 * initialized yet.
 */
package com.linkedin.audiencenetwork.core

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.internal.bindings.CoreComponent
import com.linkedin.audiencenetwork.core.internal.bindings.DaggerCoreComponent
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.networking.NetworkServiceProvider

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Implementation of [ServiceProvider] responsible for providing interaction with the `CoreService`.
 * Callers must wait for initialize completion callback before using the SDK.
 */
object CoreServiceProvider : ServiceProvider<Service> {

    /**
     * Guards creation of coreComponent, so concurrent initialize calls that both pass the early
     * isInitialized check still build only one component.
     */
    private val mutex = Mutex()

    /**
     * Volatile because it is written from background coroutines and read from any thread by
     * isInitialized and getService; null means not built yet, dropped after failed authentication,
     * or shut down.
     */
    @Volatile
    private var coreComponent: CoreComponent? = null

    /**
     * The [NetworkService] in use: either the custom one passed to [initialize] or one created by
     * [NetworkServiceProvider].
     */
    private var networkServiceImpl: NetworkService? = null
    /**
     * Set by initialize; shutdown assigns Dispatchers.Main or Dispatchers.Default when these were
     * never set, because reading an unset lateinit throws.
     */
    private lateinit var mainCoroutineContext: CoroutineContext
    private lateinit var defaultCoroutineContext: CoroutineContext

    /**
     * Version of the core SDK.
     */
    val version: String
        get() = "0.0.6"

    /**
     * A getter for the coreComponent.
     */
    internal val component: CoreComponent?
        get() = this.coreComponent

    /**
     * Null while no component exists, so every log call made before initialization or after
     * shutdown is silently skipped through the safe call.
     */
    private val logger: Logger?
        get() = this.coreComponent?.logcatLogger()

    override fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (Boolean) -> Unit
    ) {
        // Delegates with the standard dispatchers, no custom network service, logcat logging
        // disabled, graceful crash handling and the "LanSdk" tag.
        initialize(
            appContext,
            clientVersion,
            clientApiKey,
            customNetworkServiceImpl = null,
            defaultCoroutineContext = Dispatchers.Default,
            mainCoroutineContext = Dispatchers.Main,
            ioCoroutineContext = Dispatchers.IO,
            logcatLoggingLevel = LogcatLoggingLevel.DISABLED,
            handleSdkCrashesGracefully = true,
            prefixTag = "LanSdk",
            complete = complete
        )
    }

    @Suppress("LongParameterList")
    override fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        customNetworkServiceImpl: NetworkService?,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        prefixTag: String,
        complete: (Boolean) -> Unit
    ) {
        // Stored before launching so shutdown and later callbacks use the same contexts; each
        // initialize call overwrites the values from the previous one.
        this.mainCoroutineContext = mainCoroutineContext
        this.defaultCoroutineContext = defaultCoroutineContext
        // The scope is created per call and is not kept anywhere, so the launched work cannot be
        // cancelled from outside and initialize returns before it finishes.
        CoroutineScope(defaultCoroutineContext).launch {
            // True only once the core service itself reports initialized; a component that exists
            // but whose core service has not finished falls through and is reused below.
            if (isInitialized()) {
                logger?.info("CoreServiceProvider", {
                    "initialize(): Already initialized!"
                })
                // Callbacks are always switched to the main context, so callers may touch UI from
                // complete.
                withContext(mainCoroutineContext) {
                    complete(true)
                }
                return@launch
            }
            val gson = GsonBuilder().create()
            // A new Gson is made on every call and shared by the network service and the
            // component; the chosen service is kept in the field even when the call later fails.
            networkServiceImpl = customNetworkServiceImpl ?: NetworkServiceProvider.createNetworkService(
                appContext, gson,
                defaultCoroutineContext, mainCoroutineContext, ioCoroutineContext
            )

            // Copied to a local so the null check smart-casts; the field is a mutable var that
            // another call could reassign.
            val networkService = networkServiceImpl
            if (networkService == null) {
                logger?.warn("CoreServiceProvider", {
                    "initialize(): Failed (reason: no implementation found for the 'NetworkService')"
                })
                withContext(mainCoroutineContext) {
                    complete(false)
                }
                return@launch
            }

            // Initialize and mark completion
            initCoreAndMarkCompletion(
                appContext, clientVersion, clientApiKey, networkService,
                defaultCoroutineContext, mainCoroutineContext, ioCoroutineContext,
                logcatLoggingLevel, handleSdkCrashesGracefully, gson, prefixTag, complete
            )
        }
    }

    /**
     * False when there is no component or its core service has not finished initializing.
     */
    override fun isInitialized(): Boolean {
        return this.coreComponent?.coreService()?.isInitialized() ?: false
    }

    @Suppress("LongMethod")
    override fun shutdown(appContext: Context, complete: (Boolean) -> Unit) {
        // Fall back to the default contexts if initialize() was never called.
        if (!this::defaultCoroutineContext.isInitialized) {
            this.defaultCoroutineContext = Dispatchers.Default
        }
        if (!this::mainCoroutineContext.isInitialized) {
            this.mainCoroutineContext = Dispatchers.Main
        }

        // The work runs in a new unscoped coroutine, so shutdown returns immediately and reports
        // through complete.
        CoroutineScope(this.defaultCoroutineContext).launch {
            logger?.info("CoreServiceProvider", { "shutdown() called" })
            // Suspends until it is known whether an initialized component exists: if one does, it
            // records false and resumes with true at once; otherwise it records true and resumes
            // with the result of a placeholder initialize. The isActive checks keep a cancelled
            // continuation from being resumed.
            val isInitializedForShutdown = suspendCancellableCoroutine<Boolean> { continuation ->
                if (isInitialized()) {
                    ServiceUtils.setInitializedForShutdown(appContext, false)
                    if (continuation.isActive) {
                        continuation.resume(true, null)
                    }
                } else {
                    // Initialize for shutdown
                    ServiceUtils.setInitializedForShutdown(appContext, true)
                    // Goes through the three-argument overload, so it also resets the stored
                    // contexts to the standard dispatchers.
                    initialize(
                        appContext,
                        "fakeClientVersion",
                        "fakeClientApiKey"
                    ) { initialized ->
                        CoroutineScope(defaultCoroutineContext).launch {
                            if (continuation.isActive) {
                                continuation.resume(initialized, null)
                            }
                        }
                    }
                }
            }
            logger?.info("CoreServiceProvider", { "shutdown() > isInitializedForShutdown? $isInitializedForShutdown" })
            // When the placeholder initialize failed nothing is torn down, and complete receives
            // false.
            if (isInitializedForShutdown) {
                // Every service of the component is shut down and the key-value store emptied
                // before the reference is dropped.
                component?.apply {
                    coreService().shutdown()
                    authenticationService().shutdown()
                    networkService().shutdown()
                    keyValueStore().clear()
                    telemetryService().shutdown()
                }
                // With the reference cleared, isInitialized turns false and the next initialize
                // builds a fresh component.
                this@CoreServiceProvider.coreComponent = null
            }
            // Runs on the success and failure paths alike, so the caller always hears back.
            withContext(this@CoreServiceProvider.mainCoroutineContext) {
                complete(isInitializedForShutdown)
            }
        }
    }

    /**
     * Returns null and logs an error unless initialization has completed successfully.
     */
    override fun getService(): CoreService? {
        var coreService: CoreService? = null
        if (isInitialized()) {
            coreService = this.coreComponent?.coreService()
        } else {
            logger?.error("CoreServiceProvider", { "'getService()' called before 'initialize()' success!" })
        }
        return coreService
    }

    @Suppress("LongParameterList")
    private suspend fun initCoreAndMarkCompletion(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        networkServiceImpl: NetworkService,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        gson: Gson,
        prefixTag: String,
        complete: (Boolean) -> Unit
    ) {
        withContext(defaultCoroutineContext) {
            mutex.withLock {
                // Checked inside the lock; if a component already exists it is reused, and the
                // key, version and contexts passed to this call are not applied to it.
                if (coreComponent == null) {
                    coreComponent = DaggerCoreComponent.factory().create(
                        appContext, clientVersion, clientApiKey,
                        networkServiceImpl,
                        defaultCoroutineContext, mainCoroutineContext, ioCoroutineContext,
                        logcatLoggingLevel, handleSdkCrashesGracefully, gson, prefixTag
                    )
                }
            }
            // The elvis branch below is taken only when the component is null here; return@run
            // inside this block yields Unit and does not trigger it.
            component?.run {
                // Initialize the network service
                networkServiceImpl.run {
                    // Hands the component's exception handler, logger, telemetry, mutex and clock
                    // to the network service before it is initialized.
                    NetworkServiceProvider.inject(
                        networkServiceImpl,
                        liUncaughtExceptionHandler(),
                        logcatLogger(),
                        telemetryService(),
                        mutex(),
                        clock()
                    )
                    // The network service's initialize result is ignored.
                    this.initialize {}
                }

                // Initialize the AuthenticationService. Without an access token (a refused client
                // key) initialization fails, and the component is dropped so that a later
                // initialize builds a new one with the new key.
                val isAuthenticated = suspendCancellableCoroutine<Boolean> { continuation ->
                    authenticationService().initialize { if (continuation.isActive) continuation.resume(it, null) }
                }
                // Only the network service is shut down on this path, and complete(false) is
                // delivered on the main context.
                if (!isAuthenticated) {
                    networkService().shutdown()
                    coreComponent = null
                    withContext(mainCoroutineContext) {
                        complete(false)
                    }
                    return@run
                }

                // Initialize the core service and report its result.
                coreService().apply {
                    // The callback starts its own coroutine on the default context, logs the
                    // outcome and then switches to the main context, so complete is not run on the
                    // thread that invokes the callback.
                    this.initialize { success ->
                        CoroutineScope(defaultCoroutineContext).launch {
                            if (success) {
                                logger?.info("CoreServiceProvider", { "initialize(): Success!" })
                            } else {
                                logger?.warn("CoreServiceProvider", { "initialize(): Failed (reason: 'CoreService` initialization failed)" })
                            }
                            withContext(mainCoroutineContext) {
                                complete(success)
                            }
                        }
                    }
                }
            } ?: run {
                // Reached when coreComponent was cleared again between leaving the lock and this
                // read.
                logger?.info("CoreServiceProvider", { "initialize(): Failed (reason: 'CoreComponent' creation failed)" })
                withContext(mainCoroutineContext) {
                    complete(false)
                }
            }
        }
    }
}
