package com.linkedin.audiencenetwork.core.networking

/**
 * A class that represents the body of the network call.
 *
 * @property contentType Type of content body.
 */
open class HttpRequestBody(val contentType: String, val contentBlock: () -> String) {
    var printContent: Boolean = false

    override fun toString(): String = when {
        // Content is generated only when printing; an empty result gives "".
        printContent -> contentBlock().takeIf { it.isNotEmpty() }?.let { "--data $'$it'" } ?: ""
        else -> ""
    }
}
