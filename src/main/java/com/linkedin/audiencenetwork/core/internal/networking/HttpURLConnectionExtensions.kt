package com.linkedin.audiencenetwork.core.internal.networking

import java.net.HttpURLConnection

/**
 * Runs [block] with this connection and always disconnects it afterwards.
 */
internal object HttpURLConnectionExtensions {
    /**
     * disconnect runs even when block throws; the exception still propagates.
     */
    fun HttpURLConnection.use(block: (HttpURLConnection) -> Unit) {
        try {
            block(this)
        } finally {
            this.disconnect()
        }
    }
}
