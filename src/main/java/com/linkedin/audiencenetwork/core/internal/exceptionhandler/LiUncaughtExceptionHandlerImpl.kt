/*
 * When the crash-handling flag is set, installs a process-wide uncaught exception handler that
 * wraps whatever default handler was already there. On each uncaught exception the wrapper asks
 * shouldHandle whether any stack frame lies in the SDK package. If so, it passes the exception to
 * reportNonFatalAndThrowInDebug, which wraps it in an AssertionError and logs it at error level;
 * otherwise it forwards the exception to the earlier handler. Exceptions claimed this way never
 * reach the earlier handler.
 */
package com.linkedin.audiencenetwork.core.internal.exceptionhandler

import android.content.Context
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger

/**
 * The module level class that handles uncaught exceptions originating in the SDK.
 */
internal class LiUncaughtExceptionHandlerImpl(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @SdkProperty("HANDLE_SDK_CRASHES_GRACEFULLY") private val handleSdkCrashesGracefully: Boolean
) : LiUncaughtExceptionHandler {
    /**
     * The current default handler is read before the replacement is set, so the earlier handler
     * becomes the wrapper's fallback.
     */
    init {
        if (handleSdkCrashesGracefully) {
            Thread.setDefaultUncaughtExceptionHandler(
                UncaughtExceptionHandler(
                    Thread.getDefaultUncaughtExceptionHandler(), this
                )
            )
        }
    }

    private class UncaughtExceptionHandler(
        private val encapsulatedUncaughtExceptionHandler: Thread.UncaughtExceptionHandler?,
        private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    ) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, exception: Throwable) {
            if (liUncaughtExceptionHandler.shouldHandle(thread, exception)) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    LI_UNCAUGHT_EXCEPTION_HANDLER_IMPL_TAG,
                    throwable = exception
                )
            } else {
                // If there was no earlier default handler, an exception from outside the SDK is
                // dropped here.
                encapsulatedUncaughtExceptionHandler?.uncaughtException(thread, exception)
            }
        }
    }

    override fun reportNonFatalAndThrowInDebug(
        classTag: String,
        msg: (() -> String)?,
        throwable: Throwable?
    ) {
        val message = msg?.invoke()
        // Keeps whichever of message and cause are present; for example, msg returning "bad state"
        // with a null throwable yields AssertionError("bad state").
        val exception: AssertionError = when {
            message != null && throwable != null -> {
                AssertionError(message, throwable)
            }
            message != null -> {
                AssertionError(message)
            }
            throwable != null -> {
                AssertionError(throwable)
            }
            else -> {
                AssertionError()
            }
        }
        logger.error(classTag, { NON_FATAL_EXCEPTION_MESSAGE }, exception)
    }

    override fun shouldHandle(thread: Thread, exception: Throwable): Boolean =
        exception.stackTrace.any {
            it.className.startsWith(IAB_PACKAGE_PREFIX)
        }

    companion object {
        private const val LI_UNCAUGHT_EXCEPTION_HANDLER_IMPL_TAG = "LiUncaughtExceptionHandlerImpl"
        private const val NON_FATAL_EXCEPTION_MESSAGE = "Throwing non fatal exception"
        private const val IAB_PACKAGE_PREFIX = "com.linkedin.audiencenetwork"
    }
}
