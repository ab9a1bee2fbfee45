/*
 * Callable that closes the landscape launcher when it is open: it hides the bubble at the edge,
 * clears the flag and collapses the panel. When the launcher is closed, it does nothing.
 */
package com.dorrator.myquicklauncher

import com.dorrator.myquicklauncher.Utials.ViewAnimation

internal class SetViewsLandScapeAction(val service: LauncherService) : () -> Unit {
    override fun invoke() {
        if (service.isLauncherEnabled) {
            service.bubbleView.setIsHiding(true)
            service.bubbleView.goToWall(true)
            service.isLauncherEnabled = false
            ViewAnimation.collapse(
                service.launcherLayout,
                SetViewsLandScapeCollapseListener(this)
            )
        }
    }
}
