package com.kwai.network.core

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppBackgroundMonitor : Application.ActivityLifecycleCallbacks {
    /**
     * Counts activities between onStart and onStop. Reaching zero means the app went to
     * background.
     */
    private var startedActivities = 0
    private var inBackground = false
    var backgroundCallback:(() -> Unit)? = null
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities += 1
        // The first start clears the background state, so the next drop to zero fires the callback
        // again.
        if (startedActivities == 1) {
            if (inBackground) {
                inBackground = false
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        // Never below zero: a stop of an activity started before registration ends at zero, so
        // the next start counts one again. The callback fires once per background transition.
        startedActivities = maxOf(startedActivities - 1, 0)
        if (startedActivities <= 0) {
            if (!inBackground) {
                inBackground = true
                backgroundCallback?.invoke()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
