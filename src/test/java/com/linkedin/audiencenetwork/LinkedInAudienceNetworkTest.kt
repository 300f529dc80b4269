/*
 * Checks LinkedInAudienceNetwork's initialize and shutdown against the server and context from
 * LanTest. A good key yields a bidder token, one token request and a telemetry event, while an
 * empty key is refused with 401s. answer passes the call its callback as it and yields the Boolean
 * that is answered.
 */
package com.linkedin.audiencenetwork

import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LinkedInAudienceNetworkTest : LanTest() {
    @Test
    fun initializeFetchesTokenAndAnswersOnMain() {
        assertTrue(answer { LinkedInAudienceNetwork.initialize(ctx, "1.0", "key", it) })
        assertTrue(LinkedInAudienceNetwork.isInitialized)
        assertEquals(
            """{"ver":"v3","ifa":null,"lmt":"false"}""",
            String(Base64.getDecoder().decode(LinkedInAudienceNetwork.bidderToken))
        )
        // single() also fails if initialize requested a token more than once.
        val token = server.requests("/lanSdkAccessTokens").single()
        assertEquals(200, token.status)
        assertTrue(token.body, token.body.contains(""""clientSecret":"key""""))
        // until retries the lookup, so a telemetry request that lands after initialize has
        // answered is still found.
        val telemetry = until { server.requests("/lanSdkTelemetryEvents").firstOrNull() }
        assertTrue(telemetry.body, telemetry.body.contains("BIDDER_TOKEN_GENERATION_COMPLETE"))

        // A second initialize answers true without a second token request, as the size check below
        // shows.
        assertTrue(answer { LinkedInAudienceNetwork.initialize(ctx, "1.0", "key", it) })
        assertEquals(1, server.requests("/lanSdkAccessTokens").size)
    }

    @Test
    fun refusedKeyAnswersFalse() {
        assertFalse(answer { LinkedInAudienceNetwork.initialize(ctx, "1.0", "", it) })
        assertFalse(LinkedInAudienceNetwork.isInitialized)
        val tokens = server.requests("/lanSdkAccessTokens")
        // isNotEmpty keeps all from passing on an empty list, where it would be true with nothing
        // checked.
        assertTrue(tokens.isNotEmpty() && tokens.all { it.status == 401 })
    }

    @Test
    fun shutdownAfterInitialize() {
        assertTrue(answer { LinkedInAudienceNetwork.initialize(ctx, "1.0", "key", it) })
        assertTrue(answer { LinkedInAudienceNetwork.shutdown(ctx, it) })
        assertFalse(LinkedInAudienceNetwork.isInitialized)
    }

    @Test
    fun shutdownBeforeInitializeCompletes() {
        assertTrue(answer { LinkedInAudienceNetwork.shutdown(ctx, it) })
        assertFalse(LinkedInAudienceNetwork.isInitialized)
    }
}
