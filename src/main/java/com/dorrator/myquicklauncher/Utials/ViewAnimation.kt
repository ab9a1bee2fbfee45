/*
 * Animates a view's layout height, either from 1 pixel up to its measured height or from its
 * current measured height down to nothing, over 250 ms. Both directions share animate, which
 * passes each interpolated fraction to a step lambda and then requests a layout, because changing
 * layoutParams alone does not lay the view out again.
 */
package com.dorrator.myquicklauncher.Utials

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Grows a view to its full height or shrinks it away.
 */
object ViewAnimation {

    private const val DURATION = 250L

    fun expand(view: View, listener: Animation.AnimationListener?) {
        val parentWidth = (view.parent as? View)?.width ?: 0
        // Width is capped at the parent's width once the parent has one, so wrapped text measures
        // the height it will really take; height stays unbounded.
        view.measure(
            if (parentWidth > 0) View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST)
            else View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val fullHeight = view.measuredHeight
        view.layoutParams.height = 1
        view.visibility = View.VISIBLE
        // At fraction 1 the height goes back to WRAP_CONTENT, so later content changes can still
        // resize the view.
        animate(view, listener) { done ->
            view.layoutParams.height =
                if (done == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (fullHeight * done).toInt().coerceAtLeast(1)
        }
    }

    /** Ends with the view GONE. */
    fun collapse(view: View, listener: Animation.AnimationListener) {
        // For a 300 px view, fraction 0.5 gives 300 - 150 = 150 px. At 1 the height is not set
        // again and the view just goes GONE.
        val startHeight = view.measuredHeight
        animate(view, listener) { done ->
            if (done == 1f) view.visibility = View.GONE
            else view.layoutParams.height = startHeight - (startHeight * done).toInt()
        }
    }

    private fun animate(view: View, listener: Animation.AnimationListener?, step: (Float) -> Unit) {
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                step(interpolatedTime)
                view.requestLayout()
            }

            override fun willChangeBounds(): Boolean = true
        }
        animation.duration = DURATION
        animation.setAnimationListener(listener)
        view.startAnimation(animation)
    }
}
