/*
 * The fragments give the presenter its ad in createPresenter. It stays null when no session was
 * found. The lifecycle hooks do nothing unless a subclass overrides them.
 */
package com.kwai.network.core

/**
 * Base of the page presenters: the hosting view, the shown ad's page model and the lifecycle
 * calls the fragment forwards.
 */
abstract class BasePresenter(val view: PresenterHost) {
    var ad: AdInfo? = null

    open fun onCreate() {}
    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onDestroy() {}
}
