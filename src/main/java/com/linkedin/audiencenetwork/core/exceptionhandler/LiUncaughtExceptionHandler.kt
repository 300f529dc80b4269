/*
 * Declares the fault-reporting contract injected into the capabilities helper, the key-value store
 * and the authentication, telemetry and tracking services.
 */
package com.linkedin.audiencenetwork.core.exceptionhandler

/**
 * Reports non-fatal SDK faults and decides which uncaught exceptions belong to the SDK.
 */
interface LiUncaughtExceptionHandler {
    fun reportNonFatalAndThrowInDebug(tag: String, msg: (() -> String)? = null, throwable: Throwable? = null)

    fun shouldHandle(thread: Thread, exception: Throwable): Boolean
}
