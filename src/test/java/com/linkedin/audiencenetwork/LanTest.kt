/*
 * Base class for the SDK tests. Before each test it starts a LanServer and points both Routes host
 * fields at its authority. After each test it shuts the SDK down if it is initialized, resets
 * httpURLConnectionEnabled and closes the server. answer and until let tests wait for callbacks
 * that are posted to the main looper.
 */
package com.linkedin.audiencenetwork

import android.content.Context
import android.os.Looper
import com.linkedin.audiencenetwork.core.LinkedInAudienceNetworkConfig
import com.linkedin.audiencenetwork.core.internal.networking.Routes
import com.linkedin.audiencenetwork.server.LanServer
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the server stand-in and points the SDK's hosts at it; shuts the SDK down after each test. */
abstract class LanTest {
    protected lateinit var server: LanServer
    protected val ctx: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = LanServer.start()
        Routes.LINKEDIN_HOST = server.authority()
        Routes.LINKEDIN_MEASURE_AUTHORITY = server.authority()
    }

    @After
    fun stopServer() {
        // Shutdown goes through answer, so it completes before the server closes.
        if (LinkedInAudienceNetwork.isInitialized) answer { LinkedInAudienceNetwork.shutdown(ctx, it) }
        LinkedInAudienceNetworkConfig.httpURLConnectionEnabled = false
        server.close()
    }

    /** Runs [call], idling the main looper until its callback answers there. */
    protected fun answer(call: ((Boolean) -> Unit) -> Unit): Boolean {
        var result: Boolean? = null
        call { ok ->
            assertSame(Looper.getMainLooper(), Looper.myLooper())
            result = ok
        }
        return until { result }
    }

    protected fun <T : Any> until(value: () -> T?): T {
        // until allows 20 s. Each round idles the main looper, returns the first non-null value,
        // and otherwise sleeps 10 ms. false counts as non-null, so callers use takeIf to wait for
        // a particular value.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer in time")
    }
}
