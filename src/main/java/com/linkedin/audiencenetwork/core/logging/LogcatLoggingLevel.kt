package com.linkedin.audiencenetwork.core.logging

/**
 * Logging level for logcat.
 *
 */
enum class LogcatLoggingLevel {
    /**
     * Listed from most to least severe, with DISABLED last.
     */
    ERROR,
    WARN,
    INFO,
    DEBUG,
    DISABLED
}
