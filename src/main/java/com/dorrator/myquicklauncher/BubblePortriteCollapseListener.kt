/*
 * Hides the portrait launcher view when the collapse ends, after the portrait bubble closes the
 * panel. The start and repeat callbacks do nothing.
 */
package com.dorrator.myquicklauncher

import android.view.View
import android.view.animation.Animation

internal class BubblePortriteCollapseListener(
    private val clickListener: BubblePortriteClickListener
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        clickListener.service.launcherViewPortrit.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
