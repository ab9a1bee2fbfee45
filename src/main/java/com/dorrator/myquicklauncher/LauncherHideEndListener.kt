/*
 * Listens to TouchHideListener's collapse animation. When it ends, the listener reaches the
 * service through that listener and sets launcherViewPortrit to GONE.
 */
package com.dorrator.myquicklauncher

import android.view.View
import android.view.animation.Animation

internal class LauncherHideEndListener(private val touchListener: TouchHideListener) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        touchListener.service.launcherViewPortrit.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
