/*
 * The SDK's logging contract: four level methods take a lazily built message and an optional
 * throwable, and the trailing-lambda overloads forward to them with no throwable.
 */
package com.linkedin.audiencenetwork.core.logging

/**
 * Logs SDK messages at the level set by [logcatLoggingLevel].
 */
interface Logger {
    val logcatLoggingLevel: LogcatLoggingLevel

    /**
     * The message is a lambda, so an implementation can avoid building text that its level filters
     * out; both message and throwable may be null.
     */
    fun debug(tag: String, message: (() -> String)? = null, throwable: Throwable? = null)

    fun info(tag: String, message: (() -> String)? = null, throwable: Throwable? = null)

    fun warn(tag: String, message: (() -> String)? = null, throwable: Throwable? = null)

    fun error(tag: String, message: (() -> String)? = null, throwable: Throwable? = null)

    /** The forms with the message last, for `logger.info(tag) { "..." }`. */
    fun debug(tag: String, message: () -> String) = debug(tag, message, null)

    fun info(tag: String, message: () -> String) = info(tag, message, null)

    fun warn(tag: String, message: () -> String) = warn(tag, message, null)

    fun error(tag: String, message: () -> String) = error(tag, message, null)
}
