/*
 * Places every icon position and both banner positions on the same area through
 * positionByAdPosition, with and without system bar insets, and compares the resulting (x, y)
 * pairs in list order.
 */
package io.oblatec.internal.ui

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import io.oblatec.sdk.AdPosition
import io.oblatec.sdk.AdPosition.BannerPosition
import io.oblatec.sdk.AdPosition.IconPosition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PopupPositionTest {
    private val positions = listOf<AdPosition>(
        IconPosition.TopLeft, IconPosition.TopCenter, IconPosition.TopRight, IconPosition.CenterLeft,
        IconPosition.Centered, IconPosition.CenterRight, IconPosition.BottomLeft, IconPosition.BottomCenter,
        IconPosition.BottomRight, BannerPosition.TopCenter, BannerPosition.BottomCenter
    )

    private fun placeAll(insets: WindowInsetsCompat?) =
        positions.map { positionByAdPosition(1000, 2000, 100, 50, it, 10, 20, insets) }

    @Test
    fun eachPositionWithoutInsets() {
        // The expected pairs work out as follows. The top-left icon sits at the offsets 10 and 20.
        // The centered x is (1000 - 100) / 2 + 10 = 460 and the right x is 1000 - 100 - 10 = 890.
        // The centered y is (2000 - 50) / 2 - 20 = 955 and the bottom y is 2000 - 50 - 20 = 1930.
        // Banners ignore the offsets: x is 450, and y is 0 or 2000 - 50 = 1950.
        assertEquals(
            listOf(10 to 20, 460 to 20, 890 to 20, 10 to 955, 460 to 955, 890 to 955, 10 to 1930, 460 to 1930,
                890 to 1930, 450 to 0, 450 to 1950),
            placeAll(null)
        )
    }

    @Test
    fun eachPositionInsideTheSafeArea() {
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(10, 40, 30, 60)).build()
        // Insets shrink the area to x 10..970 and y 40..1940. So left gives 10 + 10 = 20, center
        // gives 10 + 430 + 10 = 450, and right gives 970 - 100 - 10 = 860. The centered y is 40 +
        // 925 - 20 = 945 and the bottom y is 1940 - 50 - 20 = 1870. The banners sit at x 440, with
        // y 40 or 1940 - 50 = 1890.
        assertEquals(
            listOf(20 to 60, 450 to 60, 860 to 60, 20 to 945, 450 to 945, 860 to 945, 20 to 1870, 450 to 1870,
                860 to 1870, 440 to 40, 440 to 1890),
            placeAll(insets)
        )
    }
}
