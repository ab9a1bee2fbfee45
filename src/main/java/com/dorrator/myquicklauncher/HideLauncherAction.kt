/*
 * When invoked while the launcher is enabled, sends the bubble to the wall, clears the enabled
 * flag and collapses the launcher layout.
 */
package com.dorrator.myquicklauncher

import com.dorrator.myquicklauncher.Utials.ViewAnimation

internal class HideLauncherAction(val service: LauncherService) : () -> Unit {

    override fun invoke() {
        if (service.isLauncherEnabled) {
            service.bubbleView.setIsHiding(true)
            service.bubbleView.goToWall(true)
            service.isLauncherEnabled = false
            ViewAnimation.collapse(service.launcherLayout, HideLauncherAnimationListener(this))
        }
    }
}
