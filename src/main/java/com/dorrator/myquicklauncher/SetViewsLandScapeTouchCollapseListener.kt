/*
 * End-of-collapse callback for SetViewsLandScapeTouchListener: it sets the landscape launcher view
 * to GONE through that listener's service. The start and repeat callbacks do nothing.
 */
package com.dorrator.myquicklauncher

import android.view.View
import android.view.animation.Animation

internal class SetViewsLandScapeTouchCollapseListener(
    private val touchListener: SetViewsLandScapeTouchListener
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        touchListener.service.launcherViewLandScape.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
