/*
 * Presenter for the interstitial fragment that pauses and resumes the AdController and reports
 * show failures to trackers, the show reporter and the ad listener. It fires the close callback on
 * destroy. It also measures visible time: startTime marks the open span, and accumulatedTime sums
 * the closed ones.
 */
package com.kwai.network.core

import android.os.SystemClock
import android.view.View
import com.kwai.network.feature.interstitial.kwai.KwaiInterstitialFragment

class InterstitialPresenter(view: KwaiInterstitialFragment) :
    BaseInterstitialPresenter(view) {
    var adController: AdController? = null
    var startTime: Long = 0L
    var accumulatedTime: Long = 0L

    override fun onCreate() {
        // Record the starting time of the page visibility
        startTime = SystemClock.elapsedRealtime()
    }

    override fun onDestroy() {
        adController?.release()
        ad?.adListener?.onAdClose()
        super.onDestroy()
    }

    override fun getTrackId(): String? = ad?.trackId

    override fun onShowFailed(errorCode: Int, errorMsg: String?) {
        TrackerProvider.getInstance().trackShowFailed(ad?.trackId, errorMsg)
        (view as KwaiInterstitialFragment?)?.let {
            TrackerProvider.getInstance().trackEvent(it.fragmentPresenter.getTrackId(), "showNoDataView")
            it.interstitialEmptyView.visibility = View.VISIBLE
        }

        ShowReporter.getInstance().reportShowFailed(ad?.trackId,
            ad?.creativeId,
            ad?.adMeta?.adType,
            false,
            errorMsg)
        ad?.adListener?.onAdShowFailed(ErrorFactory.create(errorCode, errorMsg))
    }

    override fun onPause() {
        adController?.pause()
        // A startTime of 0 means no span is open, e.g. resumed at 1000 ms and paused at 4000 ms
        // adds 3000 and clears it.
        if (startTime > 0) {
            accumulatedTime += SystemClock.elapsedRealtime() - startTime
            startTime = 0
        }
    }

    override fun onResume() {
        adController?.resume()
        // onCreate already set startTime, so the first resume keeps that value instead of
        // restarting the span.
        if (startTime <= 0) {
            startTime = SystemClock.elapsedRealtime()
        }
    }
}
