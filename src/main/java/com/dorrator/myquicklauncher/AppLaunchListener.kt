/*
 * Closes the launcher after an app is launched: it hides the bubble against the edge, clears the
 * enabled flag and hides both launcher windows.
 */
package com.dorrator.myquicklauncher

import android.view.View
import com.dorrator.myquicklauncher.Adapter.AppsAdapter

internal class AppLaunchListener(val service: LauncherService) : AppsAdapter.OnApplaunch {

    override fun onAppLaunch() {
        try {
            service.bubbleView.setIsHiding(true)
            service.bubbleView.goToWall(true)
            service.isLauncherEnabled = false
            // This has its own guard, so a failure here still lets the portrait view be hidden.
            try {
                service.launcherViewLandScape.visibility = View.GONE
            } catch (e: Exception) {
            }
            service.launcherViewPortrit.visibility = View.GONE
        } catch (e: Exception) {
        }
    }
}
