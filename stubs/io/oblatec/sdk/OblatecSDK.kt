// Stand-in for the entry point of the Oblatec audio-ad SDK (an ad service; not in the repo).
package io.oblatec.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.oblatec.internal.logging.OblatecLogger
import io.oblatec.internal.ui.HandlerDispatcher
import io.oblatec.sdk.common.LogLevel
import io.oblatec.sdk.common.SdkInitializationListener
import kotlinx.coroutines.MainCoroutineDispatcher
import java.util.UUID

/**
 * initialize answers the listener on the main thread: failed for a blank key, else succeeded.
 * Pause and resume suspend and resume the ad units that are playing.
 */
object OblatecSDK {
    @JvmField
    val OBLATEC_MAIN_THREAD_DISPATCHER: MainCoroutineDispatcher = HandlerDispatcher(false)

    @Volatile
    private var initialized = false
    private var listener: SdkInitializationListener? = null
    internal var sessionID = ""

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun setLogLevel(logLevel: LogLevel) {
        OblatecLogger.logLevel = logLevel
    }

    @JvmStatic
    fun setOnInitializationListener(listener: SdkInitializationListener) {
        this.listener = listener
    }

    @JvmStatic
    fun initialize(context: Context, appKey: String) {
        Handler(Looper.getMainLooper()).post {
            if (appKey.isBlank()) {
                listener?.onInitializationFailed(1, "Application key is empty")
                return@post
            }
            if (!initialized) {
                sessionID = UUID.randomUUID().toString()
                initialized = true
                OblatecLogger.d("Initialized for ${context.packageName}")
            }
            listener?.onInitializationSucceed()
        }
    }

    @JvmStatic
    fun onPause() {
        OblatecAdManager.adUnits.values.forEach { it.suspend(AdUnit.StateChangeReason.AppLifecycle) }
    }

    @JvmStatic
    fun onResume() {
        OblatecAdManager.adUnits.values.forEach { it.resume(AdUnit.StateChangeReason.AppLifecycle) }
    }
}
