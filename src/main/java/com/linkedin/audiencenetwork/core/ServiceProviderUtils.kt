/*
 * Turns ServiceProvider's callback-based initialization into suspend functions. initializeProvider
 * passes every argument to initialize and suspends until the completion callback reports success.
 * initializeForShutdown makes sure a provider is initialized so it can be shut down: when it is
 * already initialized it returns true at once, otherwise it initializes with placeholder client
 * values while the ServiceUtils initialized-for-shutdown flag is set. Both resume the caller from
 * a coroutine launched on defaultCoroutineContext.
 */
package com.linkedin.audiencenetwork.core

import android.content.Context

import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.networking.NetworkService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.CoroutineContext

public object ServiceProviderUtils {
    /**
     * The opt-in covers the experimental resume(value, onCancellation) overload used below.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    public suspend inline fun <T : Service> ServiceProvider<T>.initializeProvider(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        customNetworkServiceImpl: NetworkService?,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        prefixTag: String
    ): Boolean {
        // Suspends the caller until the provider invokes the completion callback; the callback's
        // result becomes the return value.
        return suspendCancellableCoroutine<Boolean> { continuation ->
            initialize(
                appContext = appContext,
                clientVersion = clientVersion,
                clientApiKey = clientApiKey,
                customNetworkServiceImpl = customNetworkServiceImpl,
                defaultCoroutineContext = defaultCoroutineContext,
                mainCoroutineContext = mainCoroutineContext,
                ioCoroutineContext = ioCoroutineContext,
                logcatLoggingLevel = logcatLoggingLevel,
                handleSdkCrashesGracefully = handleSdkCrashesGracefully,
                prefixTag = prefixTag
            ) { success ->
                CoroutineScope(defaultCoroutineContext).launch {
                    // Skips the resume when the waiting coroutine was already cancelled or
                    // resumed, so a late or repeated callback is dropped instead of resuming
                    // twice.
                    if (continuation.isActive) {
                        continuation.resume(success, null)
                    }
                }
            }
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    public suspend inline fun <T : Service> ServiceProvider<T>.initializeForShutdown(
        appContext: Context,
        defaultCoroutineContext: CoroutineContext
    ): Boolean {
        return suspendCancellableCoroutine<Boolean> { continuation ->
            if (isInitialized()) {
                // Already initialized: the flag is cleared and true is returned without
                // initializing again.
                ServiceUtils.setInitializedForShutdown(appContext, false)

                if (continuation.isActive) {
                    continuation.resume(true, null)
                }
            } else {
                // The flag stays set for the whole placeholder initialization and is cleared in
                // the completion handler, whether initialization succeeded or not.
                ServiceUtils.setInitializedForShutdown(appContext, true)

                // Initialize with placeholder client values so that the provider can be shut down
                this.initialize(
                    appContext = appContext,
                    clientVersion = "fakeClientVersion",
                    clientApiKey = "fakeClientApiKey"
                ) { success ->
                    CoroutineScope(defaultCoroutineContext).launch {
                        ServiceUtils.setInitializedForShutdown(appContext, false)

                        if (continuation.isActive) {
                            // A failed placeholder initialization is passed on as false.
                            continuation.resume(success, null)
                        }
                    }
                }
            }
        }
    }
}
