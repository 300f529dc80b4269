/*
 * Presenter contract adding show-failure handling and track-id lookup for interstitials.
 */
package com.kwai.network.core

abstract class BaseInterstitialPresenter(view: InterstitialView) : BasePresenter(view) {
    abstract fun onShowFailed(errorCode: Int, errorMsg: String?)
    abstract fun getTrackId(): String?
}
