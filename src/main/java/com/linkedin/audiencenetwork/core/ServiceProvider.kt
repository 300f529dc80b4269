/*
 * Defines the lifecycle contract for a provider of one Service type: initialize, shutdown, and
 * access to the service and its initialized state. Both initialize forms and shutdown report their
 * outcome through a completion callback rather than a return value, which callers such as
 * ServiceProviderUtils turn into suspend calls.
 */
package com.linkedin.audiencenetwork.core

import android.content.Context

import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.networking.NetworkService

import kotlinx.coroutines.Dispatchers

import kotlin.coroutines.CoroutineContext

public interface ServiceProvider<T : Service> {
    public fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (success: Boolean) -> Unit
    )

    /**
     * Because of the defaults, only the context, client version, API key, prefixTag and callback
     * are required; logcat logging is disabled and SDK crashes are handled gracefully unless the
     * caller overrides them.
     */
    public fun initialize(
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
        complete: (success: Boolean) -> Unit
    )

    public fun shutdown(appContext: Context, complete: (success: Boolean) -> Unit)

    public fun getService(): T?

    public fun isInitialized(): Boolean
}
