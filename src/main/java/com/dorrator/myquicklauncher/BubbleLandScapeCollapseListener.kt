/*
 * Animation callback for the landscape bubble's close path: when the collapse finishes, it sets
 * the landscape launcher view to GONE through the click listener's service.
 */
package com.dorrator.myquicklauncher

import android.view.View
import android.view.animation.Animation

internal class BubbleLandScapeCollapseListener(
    private val clickListener: BubbleLandScapeClickListener
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        clickListener.service.launcherViewLandScape.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
