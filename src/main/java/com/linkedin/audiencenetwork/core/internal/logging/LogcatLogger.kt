/*
 * Writes log lines to Logcat for one module, filtered by the configured level. Each level method
 * forwards to logMessage, which drops the call if the level is filtered out and maps the level to
 * an android.util.Log priority. It then launches a coroutine on the IO context that builds the
 * text and prints it. The message lambda is invoked only inside that coroutine, so it is never
 * evaluated for filtered-out calls.
 */
package com.linkedin.audiencenetwork.core.internal.logging

import android.content.Context
import android.util.Log
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The class that logs log messages to Logcat.
 */
public class LogcatLogger internal constructor(
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    @SdkProperty("LAN_SDK_PREFIX_TAG") internal val prefixTag: String,
    internal val moduleTag: String,
    override val logcatLoggingLevel: LogcatLoggingLevel
) : Logger {
    /**
     * A level passes when its enum ordinal is at or below the configured level's, so levels
     * declared before the configured one in LogcatLoggingLevel also pass; a configured level of
     * DISABLED blocks everything.
     */
    private fun isLoggable(logLevel: LogcatLoggingLevel): Boolean =
        logcatLoggingLevel !== LogcatLoggingLevel.DISABLED && logLevel.ordinal <= logcatLoggingLevel.ordinal

    private fun logMessage(
        logLevel: LogcatLoggingLevel,
        classTag: String,
        msg: (() -> String)?,
        throwable: Throwable?
    ) {
        if (!isLoggable(logLevel)) {
            return
        }
        val priority = when (logLevel) {
            LogcatLoggingLevel.ERROR -> Log.ERROR
            LogcatLoggingLevel.WARN -> Log.WARN
            LogcatLoggingLevel.INFO -> Log.INFO
            LogcatLoggingLevel.DEBUG -> Log.DEBUG
            LogcatLoggingLevel.DISABLED -> return // Should never happen
        }
        // A fresh scope is made on every call and not kept, so the order of lines from separate
        // calls is left to the dispatcher in ioCoroutineContext.
        val loggerScope = CoroutineScope(ioCoroutineContext)
        // With prefixTag "P" and moduleTag "M", the Logcat tag is "P-M".
        val tag = "$prefixTag-$moduleTag"
        loggerScope.launch {
            val messageLog = msg?.invoke() ?: ""
            val logMessage = when {
                throwable != null -> {
                    if (messageLog.isNotEmpty()) {
                        // A message of "oops" with a throwable gives "oops : " followed by the
                        // stack trace text.
                        messageLog + " " + LOG_MESSAGE_SEPARATOR + Log.getStackTraceString(throwable)
                    } else {
                        Log.getStackTraceString(throwable)
                    }
                }
                else -> messageLog
            }
            // Covers a null lambda, an empty string, and a throwable whose stack trace text is
            // empty.
            val nonEmptyMessage = logMessage.takeIf { it.isNotEmpty() }
                ?: LOG_MESSAGE_EMPTY_MESSAGE
            // The thread id and name come from the coroutine's thread, not the caller's; a
            // finished line looks like "[42-worker] MyClass: oops".
            val prefix = "$LOG_MESSAGE_THREAD_ID_START${Thread.currentThread().id}" +
                    "-${Thread.currentThread().name}$LOG_MESSAGE_THREAD_ID_END"
            Log.println(priority, tag, "$prefix $classTag$LOG_MESSAGE_SEPARATOR$nonEmptyMessage")
        }
    }

    override fun debug(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        logMessage(LogcatLoggingLevel.DEBUG, classTag, msg, throwable)
    }

    override fun error(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        logMessage(LogcatLoggingLevel.ERROR, classTag, msg, throwable)
    }

    override fun info(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        logMessage(LogcatLoggingLevel.INFO, classTag, msg, throwable)
    }

    override fun warn(classTag: String, msg: (() -> String)?, throwable: Throwable?) {
        logMessage(LogcatLoggingLevel.WARN, classTag, msg, throwable)
    }

    companion object {
        private const val LOG_MESSAGE_SEPARATOR = ": "
        private const val LOG_MESSAGE_EMPTY_MESSAGE = "Empty/NULL log message"
        private const val LOG_MESSAGE_THREAD_ID_START = "["
        private const val LOG_MESSAGE_THREAD_ID_END = "]"
    }
}
