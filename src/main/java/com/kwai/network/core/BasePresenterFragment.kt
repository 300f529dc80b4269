/*
 * Fragment base that builds its presenter in onCreate and forwards each lifecycle callback to it
 * after the superclass call.
 */
package com.kwai.network.core

import android.os.Bundle
import com.kwai.network.framework.adCommon.interf.AbsCommonFragment

abstract class BasePresenterFragment<PRESENTER : BasePresenter> : AbsCommonFragment(), PresenterHost{
    /**
     * Assigned only in onCreate, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentPresenter: PRESENTER

    abstract fun createPresenter(): PRESENTER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentPresenter = createPresenter()
        // The presenter is created and started here, so later callbacks can rely on it existing.
        fragmentPresenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        fragmentPresenter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        fragmentPresenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        fragmentPresenter.onResume()
    }

    override fun onStart() {
        super.onStart()
        fragmentPresenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        fragmentPresenter.onStop()
    }

}
