/*
 * Runs a supplied callback in the background when Android reports that the app's UI was hidden,
 * and ignores every other memory and configuration signal. Android delivers these calls once the
 * object is registered as ComponentCallbacks2.
 */
package com.linkedin.audiencenetwork.core.internal

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * This class monitors app memory state.
 */
internal class AppComponentCallback(
    private val callback: () -> Unit,
    private val logger: Logger,
    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT") private val defaultCoroutineContext: CoroutineContext
) : ComponentCallbacks2 {
    /**
     * The SupervisorJob keeps one failing callback from cancelling the scope, so later background
     * events still launch.
     */
    private val defaultContextScope = CoroutineScope(SupervisorJob() + defaultCoroutineContext)

    override fun onConfigurationChanged(newConfig: Configuration) {
        // nothing to do on configuration change
    }

    override fun onLowMemory() {
        // ignore low memory
    }

    override fun onTrimMemory(level: Int) {
        // Only this exact trim level triggers the callback.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            logger.debug("AppComponentCallback", { "Application went to background." })
            // Launching returns from onTrimMemory at once instead of running the callback on the
            // calling thread.
            defaultContextScope.launch {
                callback()
            }
        }
    }
}
