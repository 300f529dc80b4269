/*
 * Serves as the reward presenter's clock for watched time, reading and updating its showStartTime
 * and accumulatedTime fields the same way the interstitial supplier does.
 */
package com.kwai.network.core

import android.os.SystemClock

/**
* 获取当前已观看的时长, 单位: ms
*/
class RewardElapsedTimeSupplier(private val timer: RewardPresenter) : () -> Long {
    /**
     * Adds the running interval to accumulatedTime and restarts it, so repeated calls never count
     * a span twice. While paused (showStartTime 0) it returns the stored total.
     */
    override fun invoke(): Long {
        timer.run {
            // For example, showStartTime 5000, now 8000 and accumulatedTime 1000 give 4000, and
            // the interval restarts at 8000.
            if (showStartTime > 0) {
                // 计算本次显示的时长
                accumulatedTime += SystemClock.elapsedRealtime() - showStartTime
                showStartTime = SystemClock.elapsedRealtime()
            }
        }

        return timer.accumulatedTime
    }
}
