/*
 * Drives the ad manager object through a placement's whole life, with EventLog recording each
 * listener call as a string. The manager's unit map is shared across tests, so setUp clears it.
 * Many effects are queued on the paused main looper, so idle() is called before each check that
 * depends on them.
 */
package io.oblatec.sdk

import android.app.Activity
import android.os.Looper
import io.oblatec.sdk.callbackData.AdData
import io.oblatec.sdk.callbackData.ImpressionData
import io.oblatec.sdk.common.LogLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Records the events of an ad unit by name. */
class EventLog : AdListener {
    /**
     * Events in arrival order, such as "close:Completed". Listener calls that add nothing here
     * leave no trace.
     */
    val events = mutableListOf<String>()
    var impression: ImpressionData? = null
    override fun onShow() { events += "show" }
    override fun onShowFailed(adUnitId: String, errorShowReason: AdUnit.ErrorShowReason, adLoadErrorData: String) { events += "failed:$errorShowReason" }
    override fun onMute(muted: Boolean) {}
    override fun onAvailabilityChanged(availability: Boolean, adData: AdData) { events += "available:$availability" }
    override fun onPause(stateChangeReason: AdUnit.StateChangeReason) { events += "pause" }
    override fun onResume(stateChangeReason: AdUnit.StateChangeReason) { events += "resume" }
    override fun onClose(closeReason: AdUnit.CloseReason) { events += "close:$closeReason" }
    override fun onRewardedPopupAppear() {}
    override fun onRewardedPopupClosed(closeReason: AdUnit.CloseReason) {}
    override fun onReward(reward: Float) { events += "reward" }
    override fun onClick() {}
    override fun onImpression(impressionData: ImpressionData) { events += "impression"; impression = impressionData }
}

@RunWith(RobolectricTestRunner::class)
class OblatecAdManagerTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // The map lives in the singleton manager, so units from an earlier test would otherwise
        // still answer.
        OblatecAdManager.adUnits.clear()
        OblatecSDK.setLogLevel(LogLevel.Debug)
        ShadowLog.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Runs every task queued on the main looper whose time has come.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun commandsReachTheCreatedPlacement() {
        val log = EventLog()
        OblatecAdManager.createRewardedAudioIconAd(activity, log, "p1")
        assertFalse(OblatecAdManager.isAdAvailable("p1"))
        // A new placement reports available only after its queued load runs on the main looper.
        idle()
        assertTrue(OblatecAdManager.isAdAvailable("p1") && OblatecAdManager.isAdCached("p1"))
        OblatecAdManager.setCustomTag("p1", "tag")
        OblatecAdManager.setIconPosition("p1", AdPosition.IconPosition.TopRight, 4, 5)
        OblatecAdManager.setRewardedPopupType("p1", AdUnit.PopUpType.Banner)
        OblatecAdManager.showAd("p1")
        assertEquals("tag", log.impression!!.customTag)
        assertEquals(AdPosition.IconPosition.TopRight, OblatecAdManager.adUnits["p1"]!!.iconPosition)
        assertTrue(OblatecAdManager.isAdPlaying("p1") && OblatecAdManager.isAnyAdPlaying())
        OblatecAdManager.suspendAd("p1")
        assertFalse(OblatecAdManager.isAdPlaying("p1"))
        // A suspended ad is not playing, yet isAnyAdPlaying still counts it.
        assertTrue(OblatecAdManager.isAnyAdPlaying())
        OblatecAdManager.resumeAd("p1")
        // Showing again after resume is refused with AlreadyPlaying, and no second impression
        // follows.
        OblatecAdManager.showAd("p1")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(AdUnit.AD_DURATION_MS))
        // Showing turns availability off. Letting AD_DURATION_MS pass ends the play with the
        // reward, then close with Completed, then availability back on.
        assertEquals(listOf("available:true", "available:false", "show", "impression", "pause", "resume",
            "failed:AlreadyPlaying", "reward", "close:Completed", "available:true"), log.events)

        OblatecAdManager.showAd("p1")
        OblatecAdManager.removeAd("p1")
        idle()
        // Removing a playing ad closes it with reason Removed; one more event follows the close.
        assertEquals("close:Removed", log.events[log.events.size - 2])
        OblatecAdManager.destroyAdUnit("p1")
        idle()
        assertTrue(OblatecAdManager.adUnits.isEmpty())
    }

    @Test
    fun destroyKeepsAUnitAddedMeanwhile() {
        OblatecAdManager.createAudioBannerAd(activity, null, "p2")
        val old = OblatecAdManager.adUnits["p2"]
        // destroyAdUnit queues its removal. The unit created under the same id before the looper
        // runs is a new instance, and the queued removal leaves it in place.
        OblatecAdManager.destroyAdUnit("p2")
        // This second activity is only created, not set up.
        OblatecAdManager.createAudioBannerAd(Robolectric.buildActivity(Activity::class.java).get(), null, "p2")
        assertNotSame(old, OblatecAdManager.adUnits["p2"])
        val replaced = OblatecAdManager.adUnits["p2"]
        idle()
        assertSame(replaced, OblatecAdManager.adUnits["p2"])
    }

    @Test
    fun unknownPlacementWarnsAndAnswersFalse() {
        assertFalse(OblatecAdManager.isAdAvailable("none"))
        assertFalse(OblatecAdManager.isAdPlaying("none"))
        OblatecAdManager.showAd("none")
        OblatecAdManager.removeAd("none")
        assertEquals(listOf("IsAdAvailable failed, placement doesn't exist", "IsAdPlaying failed, placement doesn't exist",
            "ShowAd failed, placement doesn't exist"), ShadowLog.getLogsForTag("Oblatec").map { it.msg })
        OblatecSDK.setLogLevel(LogLevel.None)
        OblatecAdManager.showAd("none")
        // At level None the warning for the second showAd is not logged.
        assertEquals(3, ShadowLog.getLogsForTag("Oblatec").size)
    }
}
