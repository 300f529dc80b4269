package com.linkedin.audiencenetwork.networking.internal

import java.net.HttpURLConnection

internal object HttpURLConnectionExtensions {

    /**
     * Runs [block] on this connection and disconnects it afterwards,
     * similar to Closeable.use.
     */
    inline fun HttpURLConnection.use(block: (HttpURLConnection) -> Unit) {
        // disconnect runs even if block throws or returns early.
        try {
            block(this)
        } finally {
            disconnect()
        }
    }
}
