/*
 * Touch handler that closes an open landscape launcher the same way a bubble tap does, collapsing
 * the panel and hiding its window afterwards.
 */
package com.dorrator.myquicklauncher

import android.view.MotionEvent
import android.view.View
import com.dorrator.myquicklauncher.Utials.ViewAnimation

internal class SetViewsLandScapeTouchListener(
    val service: LauncherService
) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (service.isLauncherEnabled) {
            service.bubbleView.setIsHiding(true)
            service.bubbleView.goToWall(true)
            service.isLauncherEnabled = false
            ViewAnimation.collapse(
                service.launcherLayout,
                SetViewsLandScapeTouchCollapseListener(this)
            )
        }
        // Always consumes the touch, whether or not the launcher was open.
        return true
    }
}
