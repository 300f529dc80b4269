/*
 * Drives a KwaiRewardFragment. It forwards pause, resume and destroy to pauseTimer, adds up the
 * time the ad is visible, and reports show failures to the event reporter and the ad listener.
 * showStartTime of 0 means visible time is not currently being counted.
 */
package com.kwai.network.core

import android.os.SystemClock
import android.view.View
import com.kwai.network.feature.reward.kwai.KwaiRewardFragment
import org.json.JSONObject

class RewardPresenter(view: KwaiRewardFragment) : AbstractRewardPresenter(view) {

    var pauseTimer: PauseTimer? = null
    var showStartTime: Long = 0
    var accumulatedTime: Long = 0

    override val trackId: String?
        get() {
            return ad?.trackId
        }

    override fun onStart() {
        showStartTime = SystemClock.elapsedRealtime()
    }

    override fun onDestroy() {
        AdTraceLogger.logger.info(trackId, "onDestroy")
        pauseTimer?.stop()
        ad?.adListener?.onAdClose()
        super.onDestroy()
    }

    override fun onPause() {
        AdTraceLogger.logger.info(trackId, "onPause")
        pauseTimer?.pause()
        // Closes the current visible span. For example, a start at 1000 and a pause at 4000 add
        // 3000 ms, and resetting to 0 stops a second pause from adding it again.
        if (showStartTime > 0) {
            accumulatedTime += (SystemClock.elapsedRealtime() - showStartTime)
            showStartTime = 0L
        }
    }

    override fun onResume() {
        AdTraceLogger.logger.info(trackId, "onResume")
        pauseTimer?.resume()
        // Starts a new span only if none is open, so a resume right after onStart keeps the start
        // time.
        if (showStartTime <= 0) {
            showStartTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Shows the empty view, reports a show-finish event with success 0 (track_id and creative_id
     * are left out when null), and then notifies onAdShowFailed.
     */
    override fun onShowError(errCode: Int, errMsg: String) {
        (view as KwaiRewardFragment?)?.run {
            rewardEmptyView.visibility = View.VISIBLE
        }
        AdTraceLogger.logger.error(ad?.trackId, errMsg)

        val creativeId = ad?.creativeId
        val trackId = ad?.trackId
        JSONObject().also {
            it.put("success", 0)
            it.put("msg", errMsg)
            if (trackId != null) {
                it.put("track_id", trackId)
            }
            if (creativeId != null) {
                it.put("creative_id", creativeId)
            }
        }.let {
            AllianceEventRegistry.showFinishReporter.report("alliance_page_show_finish", it)
        }

        ad?.run {
            adListener?.onAdShowFailed(ErrorFactory.create(errCode, errMsg))
        }
    }
}
