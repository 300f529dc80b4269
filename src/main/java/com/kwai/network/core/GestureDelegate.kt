/*
 * Defines the set of gesture callbacks that AdGestureLayout passes on, in the shape of Android's
 * GestureDetector listeners. BaseGestureListener gives an implementation that ignores every
 * gesture, so a page overrides only the gestures it reacts to.
 */
package com.kwai.network.core

import android.view.MotionEvent

/** Receives the gestures AdGestureLayout detects. */
interface GestureDelegate {
    fun onLongPress(e: MotionEvent?)
    /**
     * The Boolean-returning callbacks answer whether the event was handled; true stops further
     * handling of that gesture.
     */
    fun onDoubleTap(e: MotionEvent?): Boolean
    fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean
    fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean
    fun onSingleTapConfirmed(e: MotionEvent?): Boolean
    fun onSingleTapUp(e: MotionEvent?): Boolean
}

/** A delegate that consumes no gesture; listeners override what they handle. */
open class BaseGestureListener : GestureDelegate {
    /**
     * A long press has no result to report, so the default simply does nothing.
     */
    override fun onLongPress(e: MotionEvent?) {}
    override fun onDoubleTap(e: MotionEvent?) = false
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float) = false
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float) = false
    override fun onSingleTapConfirmed(e: MotionEvent?) = false
    override fun onSingleTapUp(e: MotionEvent?) = false
}
