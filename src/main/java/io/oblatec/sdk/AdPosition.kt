/*
 * A sealed interface with two enums, so a when over an AdPosition can cover icon and banner
 * positions exhaustively. The two enums' TopCenter and BottomCenter are separate values.
 */
package io.oblatec.sdk

/**
 * Where an ad is placed: an icon anchor or a banner edge.
 */
sealed interface AdPosition {
    enum class IconPosition : AdPosition {
        TopLeft, TopCenter, TopRight, CenterLeft, Centered, CenterRight, BottomLeft, BottomCenter, BottomRight
    }

    enum class BannerPosition : AdPosition {
        TopCenter, BottomCenter
    }
}
