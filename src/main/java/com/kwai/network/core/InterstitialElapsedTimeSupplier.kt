/*
 * Serves as the interstitial presenter's clock for visible time, reading and updating its
 * startTime and accumulatedTime fields.
 */
package com.kwai.network.core

import android.os.SystemClock

// Adds the time visible since the last mark to the presenter's total and returns that total
class InterstitialElapsedTimeSupplier(private val presenter: InterstitialPresenter) : Function0<Long> {
    override fun invoke(): Long {
        if (presenter.startTime > 0) {
            // For example, startTime 1000, now 1600 and accumulatedTime 200 give accumulatedTime
            // 800 and a new mark at 1600.
            presenter.accumulatedTime += SystemClock.elapsedRealtime() - presenter.startTime
            // Moving the mark forward keeps the next call from counting this span twice; while
            // paused (start 0) the total is returned unchanged.
            presenter.startTime = SystemClock.elapsedRealtime()
        }
        return presenter.accumulatedTime
    }
}
