package com.kwai.network.core

/**
 * Adds show-failure handling and a track id to the base presenter.
 */
abstract class BaseInterstitialPresenter(view: InterstitialView) : PresenterBase(view) {
    abstract fun onShowFailed(errorCode: Int, errorMsg: String?)
    abstract fun getTrackId(): String?
}
