package io.oblatec.internal.ui

import android.view.View
import android.widget.PopupWindow
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import io.oblatec.sdk.AdPosition

/**
 * Calculates the target (x, y) placement of a floating content based on the requested [adPosition].
 *
 * [adPosition] values of type [AdPosition.IconPosition] are placed at the matching edge or center
 * of the safe area and then shifted by [xOffset]/[yOffset]. The x offset is negated for the
 * right-aligned positions (top-right, center-right, bottom-right) and the y offset for every
 * position below the top row.
 *
 * Values of type [AdPosition.BannerPosition] are placed **center-aligned within the safe area**
 * (system bars + display cutout) on the top/bottom edges. Offsets are **ignored** for banners.
 *
 * Safe-area math:
 * - Uses [WindowInsetsCompat] (if provided) for `systemBars() or displayCutout()`.
 * - Computes available WIDTH and HEIGHT inside the insets:
 *   `availableWidth = parentWidth - left - right`, `availableHeight = parentHeight - top - bottom`.
 * - Centering operates on the available box, so height changes with vertical insets will move
 *   center-aligned content accordingly.
 *
 * @param parentWidth Width of the parent/container in pixels.
 * @param parentHeight Height of the parent/container in pixels.
 * @param childWidth Width of the floating content in pixels.
 * @param childHeight Height of the floating content in pixels.
 * @param adPosition The desired position; see behavior above for [AdPosition.IconPosition] vs [AdPosition.BannerPosition].
 * @param xOffset Horizontal nudge in pixels for icon anchors; ignored for banners.
 * @param yOffset Vertical nudge in pixels for icon anchors; ignored for banners.
 * @param insets Optional [WindowInsetsCompat] used to avoid system bars and display cutouts. If `null`,
 *               the full parent bounds are used.
 * @return A `(x, y)` pair of target top-left coordinates for the content, or `(0, 0)` if any inset is negative.
 */
fun positionByAdPosition(
    parentWidth: Int,
    parentHeight: Int,
    childWidth: Int,
    childHeight: Int,
    adPosition: AdPosition,
    xOffset: Int = 0,
    yOffset: Int = 0,
    insets: WindowInsetsCompat? = null
): Pair<Int, Int> {
    // All four safe-area sides: system bars combined with the display cutout. With no insets it is
    // all zeros.
    val safeInsets =
        insets?.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            ?: Insets.NONE
    // Any negative side is treated as unusable, and the content goes to the origin.
    if (
        safeInsets.left < 0 ||
        safeInsets.top < 0 ||
        safeInsets.right < 0 ||
        safeInsets.bottom < 0
        ) {
        return 0 to 0
    }

    var finalXOffset = xOffset
    var finalYOffset = yOffset
    // These can go negative when the insets exceed the parent. The centering math below then
    // yields positions left of or above the safe area.
    val availableWidth =
        (parentWidth - safeInsets.left - safeInsets.right)
    val availableHeight =
        (parentHeight - safeInsets.top - safeInsets.bottom)

    val (positionX: Int, positionY: Int) = when (adPosition) {
        AdPosition.IconPosition.TopLeft -> {
            safeInsets.left to safeInsets.top
        }

        // Integer division truncates. For example, parent 1080, insets 0/0 and child 201 gives 0 +
        // 879/2 = 439.
        AdPosition.IconPosition.TopCenter -> {
            (safeInsets.left + ((availableWidth - childWidth) / 2)) to safeInsets.top
        }

        AdPosition.IconPosition.TopRight -> {
            // Flipping the sign makes a positive xOffset move the content inward, away from the
            // right edge.
            finalXOffset = -finalXOffset
            (parentWidth - safeInsets.right - childWidth) to safeInsets.top
        }

        AdPosition.IconPosition.CenterLeft -> {
            finalYOffset = -finalYOffset
            safeInsets.left to (safeInsets.top + ((availableHeight - childHeight) / 2))
        }

        AdPosition.IconPosition.Centered -> {
            // For every row below the top, a positive yOffset moves the content up.
            finalYOffset = -finalYOffset
            (safeInsets.left + ((availableWidth - childWidth) / 2)) to
                    (safeInsets.top + ((availableHeight - childHeight) / 2))
        }

        AdPosition.IconPosition.CenterRight -> {
            finalXOffset = -finalXOffset
            finalYOffset = -finalYOffset
            (parentWidth - safeInsets.right - childWidth) to
                    (safeInsets.top + ((availableHeight - childHeight) / 2))
        }

        AdPosition.IconPosition.BottomLeft -> {
            finalYOffset = -finalYOffset
            safeInsets.left to (parentHeight - safeInsets.bottom - childHeight)
        }

        AdPosition.IconPosition.BottomCenter -> {
            finalYOffset = -finalYOffset
            (safeInsets.left + ((availableWidth - childWidth) / 2)) to
                    (parentHeight - safeInsets.bottom - childHeight)
        }

        AdPosition.IconPosition.BottomRight -> {
            finalXOffset = -finalXOffset
            finalYOffset = -finalYOffset
            (parentWidth - safeInsets.right - childWidth) to
                    (parentHeight - safeInsets.bottom - childHeight)
        }

        // Banners always use the computed anchor, whatever offsets the caller passed.
        AdPosition.BannerPosition.TopCenter -> {
            finalXOffset = 0
            finalYOffset = 0
            (safeInsets.left + ((availableWidth - childWidth) / 2)) to safeInsets.top
        }

        AdPosition.BannerPosition.BottomCenter -> {
            finalXOffset = 0
            finalYOffset = 0
            (safeInsets.left + ((availableWidth - childWidth) / 2)) to
                    (parentHeight - safeInsets.bottom - childHeight)
        }
    }
    // For example, BottomRight with parent 1080x1920, insets 0, child 100x100 and offsets 20/30
    // gives (980 - 20, 1820 - 30) = (960, 1790).
    return positionX + finalXOffset to positionY + finalYOffset
}

/**
 * Re-aligns a [PopupWindow] within its parent according to [adPosition].
 *
 * Does nothing while the content view is not attached to a window. A popup that is not showing
 * yet is measured first and sized to its content.
 *
 * - **Icon anchors** ([AdPosition.IconPosition]):
 *   positioned from the content size, then shifted by [xOffset]/[yOffset] (with sign flips as
 *   needed) as in [positionByAdPosition].
 * - **Banner anchors** ([AdPosition.BannerPosition]):
 *   centered **horizontally** inside the safe area and docked to its **top/bottom** edge.
 *
 * Safe area is derived from [WindowInsetsCompat] (`systemBars | displayCutout`) when provided.
 *
 * @param parentWidth Width of the parent/container in pixels.
 * @param parentHeight Height of the parent/container in pixels.
 * @param adPosition The anchor semantic used to place the popup; see [positionByAdPosition].
 * @param xOffset Horizontal nudge for icon anchors; ignored for banners.
 * @param yOffset Vertical nudge for icon anchors; ignored for banners.
 * @param insets Optional [WindowInsetsCompat] for safe-area handling. If `null`, full parent bounds are used.
 */
fun PopupWindow.reposition(
    parentWidth: Int,
    parentHeight: Int,
    adPosition: AdPosition,
    xOffset: Int,
    yOffset: Int,
    insets: WindowInsetsCompat? = null
) {
    // A detached content view has no window to position against, so the call is a no-op.
    if (!this.contentView.isAttachedToWindow)
        return

    // Before first show, the content is measured unconstrained and the popup is given exactly that
    // size. Offsets are then computed against the real content size.
    if (!this.isShowing) {
        this.contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        this.width = this.contentView.measuredWidth
        this.height = this.contentView.measuredHeight
    }

    // A showing popup may have a WRAP_CONTENT or MATCH_PARENT size, which is not positive. In that
    // case the last measured size is used instead.
    val width = if (this.width > 0) this.width else this.contentView.measuredWidth
    val height = if (this.height > 0) this.height else this.contentView.measuredHeight

    val (x, y) = positionByAdPosition(
        parentWidth = parentWidth,
        parentHeight = parentHeight,
        childWidth = width,
        childHeight = height,
        adPosition = adPosition,
        xOffset = xOffset,
        yOffset = yOffset,
        insets = insets
    )

    this.update(x, y, width, height)
}
