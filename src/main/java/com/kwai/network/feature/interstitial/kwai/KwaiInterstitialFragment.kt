/*
 * Runs the interstitial page. createPresenter looks up the AdSession and gives the presenter an
 * AdInfo built from it. onCreateView builds a hidden empty view and a close view, which finishes
 * the activity, inside a FrameLayout. onViewCreated then checks the session and either reports a
 * show failure through the presenter or marks the ad shown and wires the click and show callbacks
 * to the session's ad listener. onViewCreated relies on the session found in createPresenter, so
 * the presenter must be created before the view.
 */
package com.kwai.network.feature.interstitial.kwai

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.kwai.network.core.AdInfo
import com.kwai.network.core.AdSession
import com.kwai.network.core.AdSessionRegistry
import com.kwai.network.core.AllianceUtils
import com.kwai.network.core.BasePresenterFragment
import com.kwai.network.core.InterstitialPresenter
import com.kwai.network.core.InterstitialView

/**
 * The interstitial page the shell activity hosts: finds the session by the key in its arguments,
 * shows the ad (or the empty view when it cannot) and closes with the activity.
 */
class KwaiInterstitialFragment : BasePresenterFragment<InterstitialPresenter>(), InterstitialView {
    lateinit var interstitialEmptyView: View
    lateinit var closeView: View
    private var session: AdSession? = null

    override fun createPresenter(): InterstitialPresenter {
        // Null when the argument is missing, the session was collected or the stored object is not
        // an AdSession, and onViewCreated then fails the show.
        session = AdSessionRegistry.find(arguments?.getString("key_interstitial_data"))
        return InterstitialPresenter(this).apply {
            // The AdInfo sends its events to the ad listener of the config the load used, and it
            // is built only when a session was found.
            ad = session?.let { AdInfo(it.requestId, it.knAdInfo.creativeId, AdInfo.AdMeta(AD_TYPE), it.config.adListener) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        interstitialEmptyView = View(context).apply { visibility = View.GONE }
        closeView = View(context).apply { setOnClickListener { activity?.finish() } }
        return FrameLayout(context).apply {
            addView(interstitialEmptyView)
            // CLOSE_SIZE is in pixels, so the close view is 96 px square on every screen density
            // and sits at the end edge.
            addView(closeView, FrameLayout.LayoutParams(CLOSE_SIZE, CLOSE_SIZE, android.view.Gravity.END))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val s = session
        // A repeated show of one ad (showRepeated) or an ad whose creative is not ready fails.
        if (s == null || s.showRepeated || !AllianceUtils.isAdReady("alliance_interstitial", s.getRiaidInfo())) {
            // The message tells a missing session apart from a session that exists but cannot be
            // shown.
            fragmentPresenter.onShowFailed(SHOW_ERROR, if (s == null) "ad session not found" else "ad not ready")
            return
        }
        // The flag is set only after every check passes, so a failed attempt does not mark the ad
        // as shown.
        s.adShownFlag = true
        // Clicks anywhere on the page report onAdClick, except on the close view, whose own
        // listener takes the tap and finishes the activity.
        view.setOnClickListener { s.config.adListener?.onAdClick() }
        s.config.adListener?.onAdShow()
    }

    companion object {
        /**
         * AD_TYPE is the value placed in AdInfo.AdMeta for this page; the reward page uses 1.
         */
        const val AD_TYPE = 2
        const val SHOW_ERROR = 40020
        private const val CLOSE_SIZE = 96
    }
}
