/*
 * On a single tap inside the gesture layout, adds a ClickInfo to UserAdDataCenter with the press
 * duration, pressure, contact size and tap position as fractions of the layout's width and height.
 * Long presses are ignored.
 */
package com.kwai.network.core

import android.view.MotionEvent
import com.kwai.network.feature.reward.kwai.KwaiRewardFragment
import com.kwai.network.feature.reward.model.UserAdDataCenter
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 点击手势监听器
 */
internal class RewardGestureListener(private val fragment: KwaiRewardFragment) :
    BaseGestureListener() {

    override fun onSingleTapUp(event: MotionEvent?): Boolean {
        val layout = fragment.mGestureLayout
        event?.run {
            val width = layout.width
            val height = layout.height
            // A layout with zero size is skipped, since its size would be a divisor.
            if (width <= 0 || height <= 0) return@run
            // 计算点击位置
            val x = x
            val y = y
            if (x < 0 || y < 0 || x > width || y > height) return@run
            fun Float.toRatio(edge: Int): Number = try {
                // x is cut to an int and then rounded HALF_UP to three places: x 123.7 with width
                // 400 gives 123/400 = 0.3075, which becomes 0.308. Any exception gives -1.
                BigDecimal.valueOf(1.0 * toInt() / edge).setScale(3, RoundingMode.HALF_UP)
            } catch (ignore: Throwable) {
                -1
            }
            val position = doubleArrayOf(x.toRatio(width).toDouble(), y.toRatio(height).toDouble())
            UserAdDataCenter.addClickInfo(UserAdDataCenter.ClickInfo().apply {
                clickDurationMS = eventTime - downTime
                pressure = this@run.pressure
                size = this@run.size // 接触面大小
                clickPositionRatio = position
            })
        }
        // The superclass handles the tap in every case, whether or not it was recorded.
        return super.onSingleTapUp(event)
    }

    override fun onLongPress(e: MotionEvent?) {
    }

}
