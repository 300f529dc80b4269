package com.linkedin.audiencenetwork.core

/**
 * Settings read when the SDK builds its parts.
 */
object LinkedInAudienceNetworkConfig {
    /** true: network calls go through HttpURLConnection; false: through Volley. */
    var httpURLConnectionEnabled: Boolean = false
}
