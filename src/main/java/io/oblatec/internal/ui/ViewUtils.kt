/*
 * Holds two view geometry helpers: one measures how much of a view's on-screen content area
 * another view covers, and one guesses whether a view is a centered window smaller than the
 * display.
 */
package io.oblatec.internal.ui

import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import io.oblatec.internal.logging.OblatecLogger

object ViewUtils {
    fun getCoveragePercentage(belowView: View, aboveView: View): Float {
        val anchorLocation = IntArray(2)
        belowView.getLocationOnScreen(anchorLocation)
        val overlayLocation = IntArray(2)
        aboveView.getLocationOnScreen(overlayLocation)
        // Both rectangles are in screen coordinates, moved inward by each view's padding, so
        // padding never counts as covered.
        val anchorRect = Rect(
            anchorLocation[0] + belowView.paddingLeft,
            anchorLocation[1] + belowView.paddingTop,
            anchorLocation[0] + belowView.width - belowView.paddingRight,
            anchorLocation[1] + belowView.height - belowView.paddingBottom
        )
        val overlayRect = Rect(
            overlayLocation[0] + aboveView.paddingLeft,
            overlayLocation[1] + aboveView.paddingTop,
            overlayLocation[0] + aboveView.width - aboveView.paddingRight,
            overlayLocation[1] + aboveView.height - aboveView.paddingBottom
        )

        // Calculate intersection
        val intersection = Rect()
        // Rectangles that only touch at an edge do not intersect, so they give 0.
        if (intersection.setIntersect(anchorRect, overlayRect)) {
            val areaCovered = intersection.width() * intersection.height()
            // The divisor is the content area, padding excluded. For example, a 100x100 view
            // with a 50x100 overlap gives 0.5, which is returned as 50.
            val percentageCovered = areaCovered.toFloat() / (anchorRect.width() * anchorRect.height())
            OblatecLogger.d("areaCovered: $percentageCovered")
            return percentageCovered * 100
        }

        // If there's no intersection, return 0% coverage
        return 0f
    }

    val View.isLikelyDialogOrInterstitial: Boolean
        get() {
            // Without WindowManager.LayoutParams, isCenterGravity is false and so is the result.
            val windowParams = this.layoutParams as? WindowManager.LayoutParams
            val isLargeView =
                this.measuredWidth >= this.resources.displayMetrics.widthPixels && this.measuredHeight >= this.resources.displayMetrics.heightPixels
            val isCenterGravity = windowParams?.gravity == android.view.Gravity.CENTER

            // True only for exact CENTER gravity on a view narrower or shorter than the display.
            // For example, a view measured at the full display width and height is not counted.
            return !isLargeView && isCenterGravity
        }
}
