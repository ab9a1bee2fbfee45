package com.dorrator.myquicklauncher

import android.view.View
import android.view.animation.Animation

/**
 * Hides the portrait window, not the landscape one, once the collapse ends.
 */
internal class SetViewsLandScapeCollapseListener(
    private val action: SetViewsLandScapeAction
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        action.service.launcherViewPortrit.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
