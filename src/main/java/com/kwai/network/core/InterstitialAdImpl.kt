/*
 * Presents an AdSession as an InterstitialAd: readiness, llsid, price and track id are read from
 * the session. show reports a page-show-start event, records the track, and then opens
 * AllianceEmptyShellActivity hosting KwaiInterstitialFragment. The only state of its own is
 * interstitialAdShowed: once show has run, isReady logs an error and returns false.
 */
package com.kwai.network.core

import android.app.Activity
import bid.BidController
import com.kwai.network.feature.interstitial.kwai.KwaiInterstitialFragment
import com.kwai.network.framework.adCommon.activity.AllianceEmptyShellActivity
import interstitial.InterstitialAd
import org.json.JSONObject

class InterstitialAdImpl(private val interstitialData: AdSession) : InterstitialAd {
    private var interstitialAdShowed: Boolean = false

    override val isReady: Boolean
        get() {
            if (interstitialAdShowed) {
                AdDebugLog.logger.error(interstitialData.requestId, "already show interstitial ad")
                return false
            }
            return AllianceUtils.isAdReady("alliance_interstitial", interstitialData.getRiaidInfo())
        }

    /**
     * Stays null until the session's adShownFlag is set.
     */
    override val llsid: String?
        get() = if (interstitialData.adShownFlag) interstitialData.knAdInfo.llsid else null

    /**
     * Lazy, so each ad keeps a single InterstitialBidController.
     */
    override val bidController: BidController by lazy { InterstitialBidController(interstitialData) }

    override val trackId: String?
        get() = interstitialData.requestId

    /**
     * A missing price is reported as an empty string, never null.
     */
    override val price: String
        get() = interstitialData.knAdInfo.price ?: ""

    override fun show(activity: Activity) {
        // A repeated show does not stop here; it sets showRepeated on the session and goes on.
        if (interstitialAdShowed) {
            interstitialData.showRepeated = true
        }
        interstitialAdShowed = true
        AdDebugLog.logger.info(interstitialData.requestId, "show")
        val params = JSONObject()
        params.put("track_id", interstitialData.requestId)
        params.put("creative_id", interstitialData.knAdInfo.creativeId)
        params.put("activity_orientation", AllianceUtils.getActivityOrientation(activity))
        params.put("display_rotation", AllianceUtils.getDisplayRotation(activity))
        AllianceEventRegistry.showStartReporter.report("alliance_page_show_start", params)
        RewardTrackReporter.track(interstitialData)
        // The fragment receives only the session's hashCode as a string, under
        // "key_interstitial_data", not the session object itself.
        AllianceEmptyShellActivity.start(
            activity, KwaiInterstitialFragment::class.java,
            mapOf("key_interstitial_data" to interstitialData.hashCode().toString())
        )
    }
}
