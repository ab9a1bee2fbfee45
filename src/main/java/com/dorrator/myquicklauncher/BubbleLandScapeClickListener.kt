/*
 * Toggles the landscape launcher panel when the floating bubble is tapped. If the panel is open,
 * it hides the bubble, clears the service's enabled flag and collapses the panel, and
 * BubbleLandScapeCollapseListener hides the window once that ends. If the panel is closed, it
 * refreshes the favourites, places the panel beside the bubble, attaches or updates the landscape
 * window, expands it and starts GetRecentApps. All state is read from and written to the shared
 * LauncherService.
 */
package com.dorrator.myquicklauncher

import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.dorrator.myquicklauncher.Adapter.AppsAdapter
import com.dorrator.myquicklauncher.Utials.ViewAnimation
import com.txusballesteros.bubbles.BubbleLayout
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils

internal class BubbleLandScapeClickListener(val service: LauncherService) :
    BubbleLayout.OnBubbleClickListener {

    override fun onBubbleClick(layout: BubbleLayout) {
        if (service.isLauncherEnabled) {
            service.bubbleView.setIsHiding(true)
            service.bubbleView.goToWall(true)
            service.isLauncherEnabled = false
            ViewAnimation.collapse(
                service.launcherLayout,
                BubbleLandScapeCollapseListener(this)
            )
        } else {

            // Registers the service's launch callback so that launching an app from the list
            // closes the panel.
            AppsAdapter.onappLaunch = service.onAppLaunch
            service.isLauncherEnabled = true
            service.favouritAdapter.list = service.utials.getFavouritApps()!!
            service.favouritAdapter.notifyDataSetChanged()
            service.launcherLayout.x =
                (service.bubbleView.layoutParams as WindowManager.LayoutParams).x.toFloat()
            service.launcherLayout.y =
                ((service.bubbleView.layoutParams as WindowManager.LayoutParams).y - service.launcherLayout.height).toFloat()

            // This receives the bubble's x before the adjustments below change it.
            service.setButtons?.setbuttons(service.launcherLayout.x)

            // A bubble at or left of x 0 puts the panel at 100 px. Otherwise the panel sits to the
            // bubble's left: bubble x 500 with panel width 300 gives 200, while bubble x 200 gives
            // -100 and falls back to 100.
            if (service.launcherLayout.x <= 0) {
                service.launcherLayout.x = 100f
            } else {
                service.launcherLayout.x =
                    (service.launcherLayout.x - service.launcherLayout.width)

                if (service.launcherLayout.x <= 0) {
                    service.launcherLayout.x = 100f
                }
            }



            //// CHECK LANDSCAPE HIEGHT

            if (service.launcherLayout.y < 0) {
                // Clamps y to 100 when it is negative and to 300 when it is above 300, e.g. bubble
                // y 250 minus height 400 gives -150, which becomes 100.
                service.launcherLayout.y = 100f
            } else if (service.launcherLayout.y > 300) {
                service.launcherLayout.y = 300f
            }

            // The final y is a fixed 40 dp in pixels, which replaces the clamped value.
            service.launcherLayout.y = SimpleTooltipUtils.pxFromDp(40f)


            try {
                service.windowManager.updateViewLayout(
                    service.launcherViewLandScape,
                    service.params
                )
            } catch (e: Exception) {
                // updateViewLayout throws when the view is not yet attached, so the first open
                // adds the view instead.
                service.launcherViewLandScape.visibility = View.GONE
                service.windowManager.addView(service.launcherViewLandScape, service.params)
                e.printStackTrace()
            }
            service.launcherViewLandScape.visibility = View.VISIBLE
            ViewAnimation.expand(service.launcherLayout, null)
            service.bubbleView.setIsHiding(false)
            try {
                ContextCompat.startForegroundService(
                    service,
                    Intent(service, GetRecentApps::class.java)
                )
            } catch (e: Exception) {
            }
        }
    }
}
