/*
 * Paired with SetViewsLandScapeAction, which supplies the service. Only the end callback acts, and
 * the start and repeat callbacks are empty.
 */
package com.dorrator.myquicklauncher

import android.view.View
import android.view.animation.Animation

/**
 * Hides the landscape window once the collapse ends.
 */
internal class SetViewsLandScapeCollapseListener(
    private val action: SetViewsLandScapeAction
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        action.service.launcherViewLandScape.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
