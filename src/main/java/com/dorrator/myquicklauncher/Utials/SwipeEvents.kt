/*
 * Turns a fling on a view into one of four direction callbacks. A GestureDetector reads every
 * touch. A RecyclerView passes touches through onInterceptTouchEvent, which always returns false
 * so the list keeps its scrolling and its item taps. Any other view passes them through onTouch.
 * The constructor registers itself as the listener, so a caller only needs newInstance or detect.
 */
package com.dorrator.myquicklauncher.Utials

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Tells a fling's direction on a view. A RecyclerView only lets it watch its touches, so its
 * scrolling and the taps on its items go on working.
 */
class SwipeEvents private constructor(view: View, private val callback: SwipeCallback) :
    RecyclerView.SimpleOnItemTouchListener(), View.OnTouchListener {

    interface SwipeCallback {
        fun onSwipeRight()
        fun onSwipeLeft()
        fun onSwipeTop()
        fun onSwipeBottom()
    }

    private val detector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true here makes onTouch claim ACTION_DOWN, so a plain view goes on receiving
        // the rest of the gesture.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val start = e1 ?: return false
            val dx = e2.x - start.x
            val dy = e2.y - start.y
            // The larger axis wins. A tie counts as vertical: with dx 30 and dy -30, abs(30) >
            // abs(-30) is false and dy is not above 0, so this reports top.
            when {
                abs(dx) > abs(dy) -> if (dx > 0) callback.onSwipeRight() else callback.onSwipeLeft()
                dy > 0 -> callback.onSwipeBottom()
                else -> callback.onSwipeTop()
            }
            return true
        }
    })

    init {
        if (view is RecyclerView) view.addOnItemTouchListener(this) else view.setOnTouchListener(this)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        detector.onTouchEvent(e)
        return false
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)

    companion object {
        fun newInstance(view: View, callback: SwipeCallback): SwipeEvents = SwipeEvents(view, callback)

        fun detect(view: View, callback: SwipeCallback) {
            newInstance(view, callback)
        }
    }
}
