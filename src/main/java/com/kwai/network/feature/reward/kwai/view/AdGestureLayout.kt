/*
 * Wraps its children so that every touch event is first fed to an optional GestureDetector, which
 * forwards long press, double tap, fling, scroll and tap callbacks to a GestureDelegate. Once a
 * long press is recognized, the layout intercepts the rest of that gesture so children stop
 * receiving it, and the next ACTION_DOWN clears that state. Until setDelegateGestureDetector is
 * called with a non-null delegate, dispatch and interception behave as in a plain FrameLayout.
 */
package com.kwai.network.feature.reward.kwai.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout

import com.kwai.network.core.AdLog
import com.kwai.network.core.GestureDelegate

class AdGestureLayout : FrameLayout {
    constructor(context: Context) : this(context, null, 0) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * Stays null until setDelegateGestureDetector gets a non-null delegate; while null,
     * onInterceptTouchEvent goes straight to the default behaviour.
     */
    private var gestureDetector: GestureDetector? = null

    /**
     * The detector sees each event before the children do, so gestures are recognized no matter
     * which child ends up handling the event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        Log.d("AdGestureLayout", "dispatchTouchEvent ev:" + ev?.action)
        if (gestureDetector != null && ev != null) {
            gestureDetector!!.onTouchEvent(ev)
        }
        // An exception from child dispatch is logged and the event is reported as not handled
        // (false) instead of propagating.
        return try {
            super.dispatchTouchEvent(ev)
        } catch (t: Exception) {
            AdLog.e("AdGestureLayout", "dispatchTouchEvent error", t)
            false
        }
    }

    /**
     * Set by the detector's onLongPress and cleared on each ACTION_DOWN; while true,
     * onInterceptTouchEvent takes the rest of the gesture from the children.
     */
    private var longPressed = false
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        AdLog.d("AdGestureLayout", "onInterceptTouchEvent ev:" + ev?.action)
        if (gestureDetector == null) {
            return super.onInterceptTouchEvent(ev)
        }
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts, so forget the previous long press
            AdLog.d("AdGestureLayout", "requestDisallowInterceptTouchEvent")
            longPressed = false
        }

        // Returning true makes the framework send ACTION_CANCEL to the touched child and deliver
        // the remaining events of this gesture to this layout's onTouchEvent.
        return if (longPressed) {
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        AdLog.d("AdGestureLayout", "onTouchEvent ev:" + event?.action)
        // Consuming every event, ACTION_DOWN included, keeps the later MOVE and UP events flowing
        // to this layout even when no child handles the touch, which the detector needs for
        // scroll, fling and long press.
        return true
    }

    /**
     * A null delegate leaves any existing detector in place; each non-null call replaces it with a
     * new detector bound to that delegate.
     */
    fun setDelegateGestureDetector(c: GestureDelegate?) {
        if (c != null) {
            gestureDetector = GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {

                    override fun onLongPress(e: MotionEvent) {
                        super.onLongPress(e)
                        AdLog.d("AdGestureLayout", "onLongPress")
                        // The flag is set before the delegate runs, so interception starts with
                        // the next event of this gesture.
                        longPressed = true
                        c.onLongPress(e)
                    }

                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        AdLog.d("AdGestureLayout", "onDoubleTap")
                        return c.onDoubleTap(e)
                    }

                    override fun onFling(
                        e1: MotionEvent?,
                        e2: MotionEvent,
                        velocityX: Float,
                        velocityY: Float
                    ): Boolean {
                        AdLog.d("AdGestureLayout", "onFling")
                        return c.onFling(e1, e2, velocityX, velocityY)
                    }

                    override fun onScroll(
                        e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float
                    ): Boolean {
                        AdLog.d("AdGestureLayout", "onScroll")
                        return c.onScroll(e1, e2, distanceX, distanceY)
                    }

                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        AdLog.d("AdGestureLayout", "onSingleTapConfirmed")
                        // The delegate's return value is ignored; the result comes from the
                        // default listener.
                        c.onSingleTapConfirmed(e)
                        return super.onSingleTapConfirmed(e)
                    }

                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        AdLog.d("AdGestureLayout", "onSingleTapUp")
                        return c.onSingleTapUp(e)
                    }
                })
        }
    }

}
