/*
 * Runs the reward page. createPresenter looks up the RewardSession and gives the presenter an
 * AdInfo built from it. onCreateView returns an AdGestureLayout that holds a hidden empty view and
 * sends gestures to a RewardGestureListener bound to this fragment. onViewCreated checks the
 * session, then marks the reward as shown and creates the page-event listener
 * (RewardAdEventHandler) and the action logger (RewardCustomEventLogger) before reporting
 * onAdShow. finishActivity lets those helpers close the host. Because onViewCreated relies on the
 * session found in createPresenter, the presenter must be created before the view.
 */
package com.kwai.network.feature.reward.kwai

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.kwai.network.core.AdEventListener
import com.kwai.network.core.AdInfo
import com.kwai.network.core.AdSessionRegistry
import com.kwai.network.core.AllianceUtils
import com.kwai.network.core.BasePresenterFragment
import com.kwai.network.core.RewardAdEventHandler
import com.kwai.network.core.RewardCustomEventLogger
import com.kwai.network.core.RewardEventListener
import com.kwai.network.core.RewardGestureListener
import com.kwai.network.core.RewardPage
import com.kwai.network.core.RewardPresenter
import com.kwai.network.core.RewardSession
import com.kwai.network.core.RewardView
import com.kwai.network.feature.reward.kwai.view.AdGestureLayout

/**
 * The reward page the shell activity hosts: finds the session by the key in its arguments, records
 * taps through the gesture layout, and hands page events and page-script actions to their listeners.
 */
class KwaiRewardFragment : BasePresenterFragment<RewardPresenter>(), RewardView, RewardPage {
    lateinit var mGestureLayout: AdGestureLayout
    lateinit var rewardEmptyView: View
    var isFirstFrameStarted = false
    /**
     * Both listeners stay null until onViewCreated passes its checks, so any code that reads them
     * must handle null.
     */
    var rewardEventListener: RewardEventListener? = null
    var adEventListener: AdEventListener? = null
    private var session: RewardSession? = null

    override fun createPresenter(): RewardPresenter {
        // Null when the argument is missing, the session was collected or the stored object is not
        // a RewardSession.
        session = AdSessionRegistry.find(arguments?.getString("key_reward_data"))
        return RewardPresenter(this).apply {
            ad = session?.let { AdInfo(it.requestId, it.adInfo.creativeId, AdInfo.AdMeta(AD_TYPE), it.rewardConfig.adListener) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rewardEmptyView = View(requireContext()).apply { visibility = View.GONE }
        mGestureLayout = AdGestureLayout(requireContext()).apply {
            // The gesture listener keeps a reference to this fragment, so gestures can reach the
            // page's methods.
            setDelegateGestureDetector(RewardGestureListener(this@KwaiRewardFragment))
            addView(rewardEmptyView)
        }
        return mGestureLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val s = session
        // A repeated show of one ad (showRepeated) or an ad whose creative is not ready fails.
        if (s == null || s.showRepeated || !AllianceUtils.isAdReady("alliance_reward", s.getRiaidInfo())) {
            // The message tells a missing session apart from a session that exists but is not
            // ready.
            fragmentPresenter.onShowError(SHOW_ERROR, if (s == null) "ad session not found" else "ad not ready")
            return
        }
        // The flag is set only after every check passes.
        s.rewardShown = true
        val creativeId = s.adInfo.creativeId
        rewardEventListener = RewardAdEventHandler(requireContext(), s.requestId, creativeId, s.rewardConfig.adListener)
        // The logger receives this fragment as its RewardPage, so page-script actions can call
        // back into the page, for example through finishActivity.
        adEventListener = RewardCustomEventLogger(s.requestId, s.rewardRequest.slotId, null, creativeId, this)
        s.rewardConfig.adListener?.onAdShow()
    }

    fun finishActivity() {
        // Does nothing once the fragment is detached and activity is null.
        activity?.finish()
    }

    companion object {
        const val AD_TYPE = 1
        const val SHOW_ERROR = 40020
    }
}
