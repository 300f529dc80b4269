package com.linkedin.audiencenetwork

import android.content.Context
import android.os.Looper
import com.linkedin.audiencenetwork.core.internal.networking.Routes
import com.linkedin.audiencenetwork.server.LanServer
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinkedInAudienceNetworkTest {
    private lateinit var server: LanServer
    private val ctx: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = LanServer.start()
        Routes.LINKEDIN_HOST = server.authority()
    }

    @After
    fun stop() {
        if (LinkedInAudienceNetwork.isInitialized) answer { LinkedInAudienceNetwork.shutdown(ctx, it) }
        server.close()
    }

    @Test
    fun initializeFetchesTokenAndAnswersOnMain() {
        assertTrue(answer { LinkedInAudienceNetwork.initialize(ctx, "1.0", "key", it) })
        assertTrue(LinkedInAudienceNetwork.isInitialized)
        assertEquals(
            """{"ver":"v3","ifa":null,"lmt":"false"}""",
            String(Base64.getDecoder().decode(LinkedInAudienceNetwork.bidderToken))
        )
        val token = server.requests("/lanSdkAccessTokens").single()
        assertEquals(200, token.status)
        assertTrue(token.body, token.body.contains(""""clientSecret":"key""""))
        val telemetry = until { server.requests("/lanSdkTelemetryEvents").firstOrNull() }
        assertTrue(telemetry.body, telemetry.body.contains("BIDDER_TOKEN_GENERATION_COMPLETE"))

        assertTrue(answer { LinkedInAudienceNetwork.initialize(ctx, "1.0", "key", it) })
        assertEquals(1, server.requests("/lanSdkAccessTokens").size)
    }

    @Test
    fun refusedKeyAnswersFalse() {
        assertFalse(answer { LinkedInAudienceNetwork.initialize(ctx, "1.0", "", it) })
        assertFalse(LinkedInAudienceNetwork.isInitialized)
        val tokens = server.requests("/lanSdkAccessTokens")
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

    /** Runs [call], idling the main looper until its callback answers there. */
    private fun answer(call: ((Boolean) -> Unit) -> Unit): Boolean {
        var result: Boolean? = null
        call { ok ->
            assertSame(Looper.getMainLooper(), Looper.myLooper())
            result = ok
        }
        return until { result }
    }

    private fun <T : Any> until(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer in time")
    }
}
