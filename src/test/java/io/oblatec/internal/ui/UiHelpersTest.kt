/*
 * Tests small UI helpers: response reading, the user agent string, the inset callbacks,
 * content-area coverage and distinctUntilChanged. Each test builds its own inputs and activity.
 * The only state shared with other tests is the http.agent system property, which is restored
 * afterwards, and the logger level.
 */
package io.oblatec.internal.ui

import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.MutableLiveData
import io.oblatec.internal.logging.OblatecLogger
import io.oblatec.sdk.common.LogLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class UiHelpersTest {
    @Test
    fun responseReaderJoinsLinesAndKeepsWhatWasReadBeforeAnError() {
        // Lines are joined with no separator and line endings are dropped, so "a\nb c\r\n" gives
        // "ab c".
        assertEquals("ab c", ResponseReader.getResponse(ByteArrayInputStream("a\nb c\r\n".toByteArray())))
        OblatecLogger.logLevel = LogLevel.Debug
        val failing = object : InputStream() {
            val sent = ArrayDeque("a\nx".toList())
            // Yields 'a', '\n' and 'x', then throws on the fourth read. The unfinished "x" never
            // forms a whole line, so only "a" is kept.
            override fun read(): Int = sent.removeFirstOrNull()?.code ?: throw IOException("cut")
        }
        // With the Debug level set above, the read error is logged and the text read so far is
        // still returned.
        assertEquals("a", ResponseReader.getResponse(failing))
        assertEquals("Error while reading input stream from response", ShadowLog.getLogsForTag("Oblatec").last().msg)
    }

    @Test
    fun userAgentFromPropertyElseDalvik() {
        System.clearProperty("http.agent")
        assertEquals("Dalvik/2.1.0 (Linux; U; Android ${Build.VERSION.RELEASE}; ${Build.MODEL} Build/${Build.ID})",
            UserAgentProvider.userAgentString)
        System.setProperty("http.agent", "agent/1")
        assertEquals("agent/1", UserAgentProvider.userAgentString)
        // Cleared again so later tests see the default agent; the two reads above show the value
        // is computed on each access.
        System.clearProperty("http.agent")
    }

    @Test
    fun insetsCallbacksRunOnceEach() {
        val view = View(Robolectric.buildActivity(Activity::class.java).setup().get())
        val calls = mutableListOf<String>()
        view.doOnApplyWindowInsets { _, insets -> calls += "a" + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top }
        view.doOnApplyWindowInsets { _, _ -> calls += "b" }
        val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 7, 0, 0)).build()
        ViewCompat.dispatchApplyWindowInsets(view, insets)
        ViewCompat.dispatchApplyWindowInsets(view, insets)
        // Both callbacks run, each once, although insets are dispatched twice.
        assertEquals(listOf("a7", "b"), calls)
    }

    @Test
    fun coverageOfTheContentArea() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        val below = View(activity).apply { setPadding(10, 10, 10, 10) }
        val full = View(activity)
        val half = View(activity)
        root.addView(below, FrameLayout.LayoutParams(100, 100))
        root.addView(full, FrameLayout.LayoutParams(100, 100))
        root.addView(half, FrameLayout.LayoutParams(50, 100).apply { leftMargin = 50 })
        activity.setContentView(root)
        root.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 500, 500)
        // The padded view's content area is 10..90 on each axis, 80 by 80. The full view covers
        // all of it, which is 100%. The half view spans x 50..100, so it covers 40 of the 80
        // columns, which is 50%.
        assertEquals(100f, ViewUtils.getCoveragePercentage(below, full), 0.01f)
        assertEquals(50f, ViewUtils.getCoveragePercentage(below, half), 0.01f)
    }

    @Test
    fun distinctUntilChangedDropsRepeatsAndIsShared() {
        val source = MutableLiveData<Int>()
        val distinct = source.distinctUntilChanged()
        // A second call on the same source returns the cached result, not a new LiveData.
        assertSame(distinct, source.distinctUntilChanged())
        val seen = mutableListOf<Int>()
        distinct.observeForever { seen += it }
        listOf(1, 1, 2, 2, 1).forEach { source.value = it }
        assertEquals(listOf(1, 2, 1), seen)
    }

    @Test
    fun distinctUntilChangedLetsAnUnusedSourceGo() {
        val source = cachedSource()
        // Collects up to 20 times, stopping as soon as the reference clears.
        repeat(20) { if (source.get() != null) System.gc() }
        assertNull(source.get())
    }

    /**
     * Built in its own function so no local keeps the source alive. The check after it shows the
     * cache behind distinctUntilChanged does not hold its source strongly.
     */
    private fun cachedSource() = WeakReference(MutableLiveData(1).apply { distinctUntilChanged() })
}
