/*
 * A process-wide logger that writes to Logcat under one fixed tag. Every call checks logLevel, so
 * with the default None nothing is written.
 */
package io.oblatec.internal.logging

import android.util.Log
import io.oblatec.sdk.common.LogLevel

/**
 * The SDK's logger. Nothing is logged unless the log level is [LogLevel.Debug].
 */
object OblatecLogger {
    private const val TAG = "Oblatec"

    @JvmStatic
    @Volatile
    var logLevel: LogLevel = LogLevel.None

    @JvmStatic
    fun d(message: String) {
        if (logLevel == LogLevel.Debug) Log.d(TAG, message)
    }

    @JvmStatic
    fun i(message: String, throwable: Throwable) {
        if (logLevel == LogLevel.Debug) Log.i(TAG, message, throwable)
    }

    @JvmStatic
    fun w(message: String) {
        if (logLevel == LogLevel.Debug) Log.w(TAG, message)
    }
}
