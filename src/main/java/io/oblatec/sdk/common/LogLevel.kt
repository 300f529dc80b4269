/*
 * The log switch that the SDK logger reads: Debug turns output on, and None silences it.
 */
package io.oblatec.sdk.common

enum class LogLevel {
    Debug, None
}
