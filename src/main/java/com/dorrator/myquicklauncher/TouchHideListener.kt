/*
 * Hides the launcher when the view it is attached to is touched while the launcher is enabled. It
 * always returns true, so every touch is consumed.
 */
package com.dorrator.myquicklauncher

import android.view.MotionEvent
import android.view.View
import com.dorrator.myquicklauncher.Utials.ViewAnimation

internal class TouchHideListener(val service: LauncherService) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {

        if (service.isLauncherEnabled) {
            service.bubbleView.setIsHiding(true)
            service.bubbleView.goToWall(true)
            // The flag is cleared before the collapse starts, so touches during the animation do
            // nothing.
            service.isLauncherEnabled = false
            ViewAnimation.collapse(service.launcherLayout, LauncherHideEndListener(this))
        }
        return true
    }
}
