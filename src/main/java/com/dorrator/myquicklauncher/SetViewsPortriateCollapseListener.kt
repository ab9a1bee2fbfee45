/*
 * Collapse callback that takes a HideLauncherAction for its service. When the animation ends, it
 * hides the portrait launcher view, and the other callbacks do nothing.
 */
package com.dorrator.myquicklauncher

import android.view.View
import android.view.animation.Animation

internal class SetViewsPortriateCollapseListener(
    private val action: HideLauncherAction
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        action.service.launcherViewPortrit.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
