/*
 * Tests the safe-mode monitor through its "safe_mode_sp" preferences, which hold a count of
 * unfinished starts and a safe flag. startProcess clears the private monitorStarted field by
 * reflection and resets safeModeFlag, so one JVM can replay several app starts. Delayed clearing
 * is driven by idling the main looper. The last test checks AppBackgroundMonitor on its own.
 */
package com.kwai.network.core

import android.app.Activity
import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SafeModeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE)
    private var entered = 0

    /** A new process: the monitor and the once-only reset start over. */
    private fun startProcess() {
        AdSafeModeManager::class.java.getDeclaredField("monitorStarted").apply { isAccessible = true }.setBoolean(AdSafeModeManager, false)
        AdSafeModeManager.safeModeFlag = false
        AdSafeModeManager.startSafeModeMonitor(app) { entered++ }
    }

    @Test
    fun twoUnfinishedStartsEnterSafeModeAndTenSecondsClear() {
        // Two starts that are never cleared leave the callback unrun. The third start enters safe
        // mode once, and the stored count reads 2 afterwards.
        startProcess()
        startProcess()
        assertEquals(0, entered)
        startProcess()
        assertEquals(1, entered)
        assertEquals(2, prefs.getInt("safe_mode_crash_count", -1))
        // Advancing the main looper by ten seconds runs the delayed clear, which leaves the flag
        // false and the count at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertFalse(prefs.getBoolean("safe_mode_safe_flg", true))
        assertEquals(0, prefs.getInt("safe_mode_crash_count", -1))
    }

    @Test
    fun goingToTheBackgroundClears() {
        startProcess()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs.getBoolean("safe_mode_safe_flg", false))
        // Pausing and stopping the only activity sends the app to the background. That clears the
        // flag at once, with no looper time passing.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        assertFalse(prefs.getBoolean("safe_mode_safe_flg", true))
    }

    @Test
    fun monitorRegisteredAfterAStartSeesEachBackground() {
        var backgrounds = 0
        val monitor = AppBackgroundMonitor().apply { backgroundCallback = { backgrounds++ } }
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        app.registerActivityLifecycleCallbacks(monitor)
        // The monitor is registered only after the activity has started. Both later stops must
        // still count as backgrounds, so it cannot depend on having seen the first start.
        activity.pause().stop().restart().resume().pause().stop()
        app.unregisterActivityLifecycleCallbacks(monitor)
        assertEquals(2, backgrounds)
    }
}
