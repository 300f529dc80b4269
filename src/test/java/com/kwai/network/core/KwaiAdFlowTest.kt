/*
 * Runs ads end to end under Robolectric against the real network service. Interstitial and reward
 * ads are loaded with a bid floor, shown in the shell activity, tapped, closed and reported as bid
 * wins or losses. One Recorder serves as both load and interaction listener, so each test asserts
 * a single ordered list of callbacks and takes the latest ad from it. Loads finish once the main
 * looper idles. Show starts a shell activity whose one fragment the tests inspect. Tap data lands
 * in a shared data center and bid reports in the sender's static list, and both are checked after
 * the actions.
 */
package com.kwai.network.core

import adrequest.AdRequest
import ads.KwaiAd
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.feature.interstitial.kwai.KwaiInterstitialFragment
import com.kwai.network.feature.reward.kwai.KwaiRewardFragment
import com.kwai.network.feature.reward.model.UserAdDataCenter
import com.kwai.network.framework.adCommon.activity.AllianceEmptyShellActivity
import errors.KwaiError
import events.AdInteractionListener
import events.AdLoadListener
import interstitial.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import requestconfig.KwaiRequestConfig

@RunWith(RobolectricTestRunner::class)
class KwaiAdFlowTest {
    /** Records load results and interactions in order. */
    class Recorder : AdLoadListener<KwaiAd>, RewardAdListener {
        /**
         * Callbacks logged in order and formatted so that an expected list reads like a log.
         */
        val calls = ArrayList<String>()
        /**
         * Each successful load overwrites this, so it holds the latest ad. A failed load leaves it
         * untouched.
         */
        var ad: KwaiAd? = null
        override fun onAdLoadSuccess(slotId: String?, ad: KwaiAd) { this.ad = ad; calls += "loaded $slotId" }
        override fun onAdLoadFailed(slotId: String?, error: KwaiError) { calls += "failed ${error.code} ${error.msg}" }
        override fun onAdShow() { calls += "show" }
        override fun onAdClick() { calls += "click" }
        override fun onAdClose() { calls += "close" }
        override fun onAdPlayComplete() { calls += "complete" }
        override fun onAdShowFailed(error: KwaiError) { calls += "showFailed ${error.msg}" }
    }

    private val rec = Recorder()
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun serve() {
        ServiceManager.register(NetIdcService::class.java, NetIdcServiceImpl())
    }

    /**
     * Puts the floor and a USD currency on any request type and returns the same request so it can
     * be passed on directly.
     */
    private fun <R : AdRequest> R.floor(floor: String) = apply { params["bidfloor"] = floor; params["bidfloorcur"] = "USD" }

    private fun loader() = KwaiAdLoaderFactory().createKwaiAdLoaderInstance(KwaiRequestConfig("u1"))

    /**
     * rec is both the config's listener and its ad listener. Idling before returning means the
     * load result has already been delivered.
     */
    private fun loadInterstitial(floor: String): AdApi.Config {
        val config = AdApi.Config(rec).apply { adListener = rec }
        loader().loadInterstitialAd(config, AdApi.Request("slot-i").floor(floor))
        shadowOf(Looper.getMainLooper()).idle()
        return config
    }

    private fun loadReward(floor: String) {
        loader().loadRewardAd(RewardAdApi.Config(rec).apply { adListener = rec }, RewardAdApi.Request("slot-r").floor(floor))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Shows the ad and starts the shell activity it asked for; answers the shell's fragment. */
    private fun show(ad: KwaiAd): Pair<org.robolectric.android.controller.ActivityController<AllianceEmptyShellActivity>, Any> {
        ad.show(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(AllianceEmptyShellActivity::class.java.name, intent.component!!.className)
        val shell = Robolectric.buildActivity(AllianceEmptyShellActivity::class.java, intent).setup()
        // single() fails unless the shell holds exactly one fragment, which is returned with the
        // controller for teardown.
        return shell to shell.get().supportFragmentManager.fragments.single()
    }

    @Test
    fun loadsInterstitialAndRewardWithPriceAndTrackId() {
        loadInterstitial("1.5")
        val interstitial = rec.ad as InterstitialAd
        // The price read back is the floor string that was sent, 1.5 here and 2.25 for the reward.
        assertEquals("1.5", interstitial.price)
        assertTrue(interstitial.trackId!!.isNotEmpty())
        assertTrue(interstitial.isReady)

        loadReward("2.25")
        val reward = rec.ad as RewardAdApi.RewardAd
        assertEquals("2.25", reward.price)
        assertTrue(reward.trackId!!.isNotEmpty())
        assertEquals(listOf("loaded slot-i", "loaded slot-r"), rec.calls)
    }

    @Test
    fun nonNumericFloorAnswersBidFloorError() {
        loadInterstitial("cheap")
        assertNull(rec.ad)
        // The failure carries the bid floor error's own code and message, and no ad is kept.
        assertEquals(listOf("failed ${aderror.ErrorCode.BID_FLOOR_ERROR.code} ${aderror.ErrorCode.BID_FLOOR_ERROR.msg}"), rec.calls)
    }

    @Test
    fun interstitialShowsInItsFragmentClosesAndFailsOnRepeat() {
        loadInterstitial("1")
        val ad = rec.ad!!
        val (shell, fragment) = show(ad)
        fragment as KwaiInterstitialFragment
        // The fragment's presenter must hold the same track id as the loaded ad.
        assertTrue(fragment.fragmentPresenter.getTrackId() == ad.trackId)
        assertTrue(ad.llsid!!.isNotEmpty())
        // Tapping close finishes the shell. The test then takes it through the rest of its
        // lifecycle.
        fragment.closeView.performClick()
        assertTrue(shell.get().isFinishing)
        shell.pause().stop().destroy()

        // Showing the same ad again still opens a shell, but its fragment shows the empty view and
        // a showFailed with ad not ready is logged instead of show.
        val (_, again) = show(ad)
        assertTrue((again as KwaiInterstitialFragment).interstitialEmptyView.isShown)
        assertEquals(listOf("loaded slot-i", "show", "close", "showFailed ad not ready"), rec.calls)
    }

    @Test
    fun rewardPageRecordsTaps() {
        loadReward("1")
        val (shell, fragment) = show(rec.ad!!)
        fragment as KwaiRewardFragment
        assertTrue(fragment.fragmentPresenter.trackId == rec.ad!!.trackId)
        val layout = fragment.mGestureLayout
        // Laying the view out at 1000 by 2000 fixes the ratios: a tap at (500, 500) gives 500/1000
        // = 0.5 and 500/2000 = 0.25.
        layout.layout(0, 0, 1000, 2000)
        val before = UserAdDataCenter.clickIndex
        val t = SystemClock.uptimeMillis()
        // Down and up at the same point 40 ms apart make one click, with clickDurationMS 40.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500f, 500f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500f, 500f, 0))
        assertEquals(before + 1, UserAdDataCenter.clickIndex)
        // The newest click is stored under the index that was just incremented.
        val click = UserAdDataCenter.clickInfoLruMap[UserAdDataCenter.clickIndex]!!
        assertEquals(listOf(0.5, 0.25), click.clickPositionRatio!!.toList())
        assertEquals(40L, click.clickDurationMS)
        // An action flagged reportUserClick with element cta adds a valid click named cta.
        fragment.adEventListener!!.handleAction(AdAction(mapOf("reportUserClick" to "1", "element" to "cta")))
        assertEquals("cta", UserAdDataCenter.validClickInfos.last().viewName)
        fragment.rewardEventListener!!.onConversionEvent(ConversionAction("open", "https://ad.invalid/landing"))
        // Tearing the shell down ends the page. Across these steps show, click and close are each
        // expected exactly once.
        shell.pause().stop().destroy()
        assertEquals(listOf("loaded slot-r", "show", "click", "close"), rec.calls)
    }

    @Test
    fun bidWinAndLossReportTrackingUrlsWithPrices() {
        loadInterstitial("1")
        // Earlier tracking URLs are cleared so that indexes 0 to 2 hold only these three reports.
        AdRequestSender.sent.clear()
        rec.ad!!.bidController.sendBidWin("3.5")
        rec.ad!!.bidController.sendBidLose("other", null)
        loadReward("1")
        // The reward load replaced rec.ad, so this loss report belongs to the reward slot.
        rec.ad!!.bidController.sendBidLose("net2", "4")
        val sent = AdRequestSender.sent
        assertEquals(3, sent.size)
        // A win URL carries the slot, a numeric c value and the winning price.
        assertTrue(sent[0], sent[0].matches(Regex("https://track\\.ad\\.invalid/slot-i/win\\?c=\\d+&price=3\\.5")))
        // A loss with no price is expected to report price=-1. The c value is read from the URL
        // itself, so any number matches.
        assertTrue(sent[1], sent[1].endsWith("/loss?c=" + sent[1].substringAfter("c=").substringBefore("&") + "&winner=other&price=-1"))
        assertTrue(sent[2], sent[2].contains("slot-r/loss") && sent[2].endsWith("&winner=net2&price=4"))
    }
}
