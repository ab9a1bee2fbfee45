/*
 * Listens to HideLauncherAction's collapse animation. When it ends, the listener reaches the
 * service through the action and sets launcherViewPortrit to GONE.
 */
package com.dorrator.myquicklauncher

import android.view.View
import android.view.animation.Animation

internal class HideLauncherAnimationListener(private val action: HideLauncherAction) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        action.service.launcherViewPortrit.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
