/*
 * Toggles the portrait launcher panel on a bubble tap. Closing hides the bubble, clears the
 * enabled flag and collapses the panel, ending in BubblePortriteCollapseListener. Opening
 * refreshes the favourites, places the panel left of the bubble within the screen, attaches or
 * updates the portrait window, expands it with BubblePortriteExpandListener and starts
 * GetRecentApps.
 */
package com.dorrator.myquicklauncher

import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.dorrator.myquicklauncher.Adapter.AppsAdapter
import com.dorrator.myquicklauncher.Utials.ViewAnimation
import com.txusballesteros.bubbles.BubbleLayout
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils

internal class BubblePortriteClickListener(val service: LauncherService) : BubbleLayout.OnBubbleClickListener {

    override fun onBubbleClick(layout: BubbleLayout) {
        if (service.isLauncherEnabled) {
            service.bubbleView.setIsHiding(true)
            service.bubbleView.goToWall(true)
            service.isLauncherEnabled = false
            ViewAnimation.collapse(
                service.launcherLayout,
                BubblePortriteCollapseListener(this)
            )
        } else {

            // Lets an app launched from the list close the panel.
            AppsAdapter.onappLaunch = service.onAppLaunch
            service.isLauncherEnabled = true
            service.favouritAdapter.list = service.utials.getFavouritApps()!!
            service.favouritAdapter.notifyDataSetChanged()
            service.launcherLayout.x =
                (service.bubbleView.layoutParams as WindowManager.LayoutParams).x.toFloat()
            service.launcherLayout.y =
                ((service.bubbleView.layoutParams as WindowManager.LayoutParams).y - service.launcherLayout.height).toFloat()

            // This gets the bubble's x before the adjustments below change it.
            service.setButtons?.setbuttons(service.launcherLayout.x)

            if (service.launcherLayout.x <= 0) {
                service.launcherLayout.x = 100f
            } else {
                // Leaves room for both the panel and the bubble: bubble x 800, panel width 300 and
                // bubble width 100 give 400. A result at or below zero falls back to 100.
                service.launcherLayout.x =
                    (service.launcherLayout.x - service.launcherLayout.width - service.bubbleView.width)

                if (service.launcherLayout.x <= 0) {
                    service.launcherLayout.x = 100f
                }
            }


            val metrics = Resources.getSystem().displayMetrics

            // Uses the system display width, so a panel that would run past the right edge also
            // falls back to x 100.
            if (service.launcherLayout.x + service.launcherLayout.width > metrics.widthPixels) {
                service.launcherLayout.x = 100f
            }

            // Clamps y into 100..300 when it is out of range, e.g. bubble y 250 minus height 400
            // gives -150, which becomes 100.
            if (service.launcherLayout.y < 0) {
                service.launcherLayout.y = 100f
            } else if (service.launcherLayout.y > 300) {
                service.launcherLayout.y = 300f
            }

            // Unlike the landscape path, this shifts the clamped y up by 40 dp instead of
            // replacing it.
            service.launcherLayout.y -= SimpleTooltipUtils.pxFromDp(40f)
            try {
                service.windowManager.updateViewLayout(
                    service.launcherViewPortrit,
                    service.params
                )
            } catch (e: Exception) {
                // The view is hidden before it is added, and the VISIBLE call below shows it.
                service.launcherViewPortrit.visibility = View.GONE
                service.windowManager.addView(service.launcherViewPortrit, service.params)
                e.printStackTrace()
            }
            service.launcherViewPortrit.visibility = View.VISIBLE
            ViewAnimation.expand(
                service.launcherLayout,
                BubblePortriteExpandListener(this)
            )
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
