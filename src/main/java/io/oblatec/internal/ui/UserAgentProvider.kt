/*
 * Returns the http.agent system property or, when it is unset, a Dalvik-style string built from
 * the OS release, device model and build ID. It is recomputed on each read.
 */
package io.oblatec.internal.ui

import android.os.Build

object UserAgentProvider {
    /**
     * Provides the user agent of the device.
     */
    val userAgentString: String
        get() {
            var userAgent: String? = System.getProperty("http.agent")
            if (userAgent == null) {
                userAgent = String.format(
                    "Dalvik/2.1.0 (Linux; U; Android %s; %s Build/%s)",
                    Build.VERSION.RELEASE, Build.MODEL, Build.ID
                )
            }
            return userAgent
        }
}
