/*
 * Exposes one reward ad session to callers. It answers readiness and price queries from the
 * session, hands out a bid controller bound to that session, and opens the reward page when shown.
 * A local shown flag makes the wrapper report not ready after the first show. A repeated show also
 * sets the session's repeat marker.
 */
package com.kwai.network.core

import android.app.Activity
import bid.BidController
import com.kwai.network.feature.reward.kwai.KwaiRewardFragment
import com.kwai.network.framework.adCommon.activity.AllianceEmptyShellActivity
import org.json.JSONObject

/**
 * Description: 对外暴露的api对应的adSession，持有core中的adSession作为属性
 */
internal class RewardAdWrapper(private val rewardData: RewardSession) : RewardAdApi.RewardAd {

    /**
     * Set by the first show and never cleared, so isReady is false from then on.
     */
    private var shown: Boolean = false

    /**
     * Created on first access, and the same controller is reused for this wrapper.
     */
    override val bidController: BidController by lazy { RewardBidController(rewardData) }

    override val isReady: Boolean
        get() {
            if (shown) {
                AdTraceLogger.w(rewardData.requestId, "already show reward ad")
                return false
            }
            return AllianceUtils.isAdReady(
                "alliance_reward",
                rewardData.getRiaidInfo()
            )
        }

    /**
     * Returns the llsid only after the session has marked its reward as shown; before that it is
     * null.
     */
    override val llsid: String?
        get() = if (rewardData.rewardShown) rewardData.adInfo.llsid else null

    override val trackId: String?
        get() = rewardData.requestId

    /**
     * An absent price becomes an empty string.
     */
    override val price: String
        get() = rewardData.adInfo.price ?: ""

    override fun show(activity: Activity) {
        // A repeated call still starts the page again, but first marks the session's show as
        // repeated, so the page fails the show.
        if (shown) {
            rewardData.showRepeated = true
        }
        shown = true
        val requestId = rewardData.requestId
        AdTraceLogger.d(requestId, "showRewardAd")
        val creativeId = rewardData.adInfo.creativeId
        val pageDetails = JSONObject()
        pageDetails.put("track_id", requestId)
        pageDetails.put("creative_id", creativeId)
        pageDetails.put("activity_orientation", AllianceUtils.getActivityOrientation(activity))
        pageDetails.put("display_rotation", AllianceUtils.getDisplayRotation(activity))
        AllianceEventRegistry.showStartReporter.report("alliance_page_show_start", pageDetails)
        RewardTrackReporter.reportDevice(rewardData)
        // The page receives only the session's hashCode as a string, not the session object.
        AllianceEmptyShellActivity.start(
            activity,
            KwaiRewardFragment::class.java,
            mapOf("key_reward_data" to rewardData.hashCode().toString())
        )
    }
}
