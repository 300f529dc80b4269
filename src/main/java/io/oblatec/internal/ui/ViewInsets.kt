/*
 * Queues one-shot insets callbacks per view and delivers the next insets dispatch to them. The
 * first queued callback installs the view's listener on the main thread and requests insets once
 * attached; the listener runs and clears all queued callbacks, so later callbacks start a new
 * cycle.
 */
package io.oblatec.internal.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keyed weakly by view; each access in this file locks this map.
 */
internal val viewListenersMap = WeakHashMap<View, CopyOnWriteArrayList<(View, WindowInsetsCompat) -> Unit>>()

private val mainHandler = Handler(Looper.getMainLooper())

internal fun View.doOnApplyWindowInsets(f: (View, WindowInsetsCompat) -> Unit) {
    val isFirstListener = synchronized(viewListenersMap) {
        val list = viewListenersMap.getOrPut(this) { CopyOnWriteArrayList() }
        list.add(f)
        // True only when the list was new or emptied, so the listener is installed once per cycle.
        list.size == 1
    }
    // The view's insets listener is installed only for its first pending callback
    if (isFirstListener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            installInsetsListener()
        } else {
            // Off the main thread, the view calls are posted to it.
            mainHandler.post { installInsetsListener() }
        }
    }
}

private fun View.installInsetsListener() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets -> applyInsets(v, insets) }
    requestApplyInsetsWhenAttached()
}

internal fun View.requestApplyInsetsWhenAttached() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        mainHandler.post { requestApplyInsetsWhenAttached() }
    } else if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        // Until attach, the request waits; the listener removes itself so it fires only once.
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(this@requestApplyInsetsWhenAttached)
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
    }
}

// Hands the insets once to every pending callback of the view, then drops the callbacks
internal fun applyInsets(
    v: View,
    insets: WindowInsetsCompat,
): WindowInsetsCompat {
    synchronized(viewListenersMap) {
        viewListenersMap[v]?.toList().orEmpty().forEach { it.invoke(v, insets) }
        viewListenersMap.remove(v)
    }
    // Passes the insets on to the view's default handling as well.
    return ViewCompat.onApplyWindowInsets(v, insets)
}
